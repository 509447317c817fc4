package com.welvinex.awf.web.vc.templates;

/**
 * A TagTemplateFactory looks up tag templates by name.
 */
public interface TagTemplateFactory
{
    /**
     * May return null when it has no template by that name.
     */
    public TagTemplate getTemplateByName(String name);
}
