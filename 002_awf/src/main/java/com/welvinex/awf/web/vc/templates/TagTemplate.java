package com.welvinex.awf.web.vc.templates;

/**
 * Renders named fragments of one template against a TemplateContext.
 */
public interface TagTemplate
{
    /**
     * @param fragmentKey the key of the fragment to render
     * @param ctx the context with model etc
     * @return the String for the given fragment.
     */
    public String getFragment(String fragmentKey, TemplateContext ctx);
}
