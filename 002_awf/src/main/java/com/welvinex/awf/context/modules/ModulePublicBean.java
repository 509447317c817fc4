package com.welvinex.awf.context.modules;

/*
 * Standard marker interface for module-public beans. This means the bean can be
 * reused in a parent context.
 */
public interface ModulePublicBean {

}
