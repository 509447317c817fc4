package com.welvinex.awf.web.vc.container;

import com.welvinex.awf.web.WebUtils;
import com.welvinex.awf.web.vc.AbstractTemplateTag;
import com.welvinex.awf.web.vc.TagUtils;
import com.welvinex.awf.web.vc.templates.TagTemplate;
import com.welvinex.awf.web.vc.templates.TemplateContext;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.jsp.JspException;
import jakarta.servlet.jsp.JspTagException;

import org.springframework.util.StringUtils;

/**
 * A single tab of a tab set; renders its title and, when active, its body.
 */
public class TabTag extends AbstractTemplateTag {

    private static final String TEMPLATE_NAME = "tab";

    /** Parameter of {@code tab} template */
    private static final String TAB_ID_PARAM = "tabId";

    /** Parameter of {@code tab} template */
    private static final String COUNTER_PARAM = "counter";

    /** Target url of the tab.*/
    private String href;

    /** Title of the tab.*/
    private String title;

    /** Concatenation of all parameters (hidden fields) */
    private String allParameters = "";

    private String counter;

    /** Flag indicating whether tab is currently active. */
    private boolean tabActive = false;

    public TabTag() {
        setTemplateName(TEMPLATE_NAME);
    }

    @Override
    protected void initTemplateContext(final TemplateContext ctx) throws JspTagException {
        super.initTemplateContext(ctx);

        /*
         * Add normalized href value
         */
        href = getPageTag().normalizeUrl(href);

        /*
         * Add hidden parameters
         */
        String parentParams = getTabSetTag().getParams();
        if (parentParams == null) {
            parentParams = "";
        }
        // Parent tab-set params are joined with "&" when the href already has a query, or with "?"
        // otherwise. allParameters is only filled in this branch, so hidden fields are rendered
        // only when the tab set supplies params; otherwise it is emptied for a reused tag.
        if (StringUtils.hasText(parentParams)) {
            if (href.contains("?")) {
                ctx.addAttribute("href", href + "&" + parentParams);
                // used from getHiddenParameterFields()
                allParameters = (href.substring(href.indexOf('?') + 1) + "&" + parentParams);
            } else {
                ctx.addAttribute("href", href + "?" + parentParams);
                allParameters = parentParams;
            }
        } else {
            ctx.addAttribute("href", href);
            allParameters = "";
        }
        // The tab id is the tag id plus "_tab", with characters that are not allowed in an XML id
        // replaced by '_'.
        ctx.addAttribute(TAB_ID_PARAM, TagUtils.getValidXmlId(getTagId().concat("_tab")));

        String titleText = getTextOrMessage(getTitle(), getKey());
        ctx.addAttribute("title", titleText);

        // counter property
        if (counter != null && !counter.isEmpty()){
            // An empty counter is treated like null, so the template always receives the
            // attribute, with null meaning no counter.
            ctx.addAttribute(COUNTER_PARAM, counter);
        } else {
            ctx.addAttribute(COUNTER_PARAM, null);
        }
    }

    /**
     * Start body of this tab or not, based on the page setting, this can be set
     * to <code>active</code> automatically by the location of the url.
     * <p>
     * If it is active, i.e. about to render this tab's contents as well, the body
     * is buffered (<code>EVAL_BODY_BUFFERED</code>); otherwise, return <code>SKIP_BODY</code>.
     *
     * @return {@code EVAL_BODY_BUFFERED} or {@code SKIP_BODY}
     * @throws JspException thrown in case of any error happens.
     */
    @Override
    public int doStartTag() throws JspException {
        // the tab contents are buffered, because the tab is rendered on doEndTag
        int returnCode = super.doStartTag();
        // Inactive tabs render only their title, so their body is skipped. Active tabs buffer the
        // body because it is handed to the parent tab set in doEndTag instead of being written in
        // place.
        if (!isTabActive()) {
            // if not active, only want tab titles, skip body
            returnCode = SKIP_BODY;
        } else if (returnCode == EVAL_BODY_INCLUDE) {
            // if returnCode is EVAL_BODY_INCLUDE then buffer body
            returnCode = EVAL_BODY_BUFFERED;
        }
        return returnCode;
    }

    /**
     * Render this tab.
     * <p>
     * If active, render this tab's contents too; otherwise, only the tab title.
     *
     * @return {@code EVAL_PAGE}
     * @throws JspException thrown in case of any error happens.
     */
    @Override
    public int doEndTag() throws JspException {
        // For the active tab, the hidden fields, body fragments and buffered body are passed to
        // the parent tab set as one string. Only the header fragment is written by the tab itself.
        super.doEndTag();
        if (isTabActive()) {
            writeFragment("headerActive");
            TabSetTag parentTabSet = getTabSetTag();
            // set buffer of tab contents to the parent tab set tag
            StringBuilder b = new StringBuilder();
            b.append(getHiddenParameterFields());
            b.append(getFragment("bodyStart"));
            b.append(getBodyContentString());
            b.append(getFragment("bodyEnd"));
            parentTabSet.setBodyString(b.toString());
        } else {
            writeFragment("header");
        }
        return EVAL_PAGE;
    }

    /**
     * Render hidden parameter fields.
     *
     * @return rendered hidden parameter fields
     * @throws JspTagException thrown only with development errors.
     */
    private String getHiddenParameterFields() throws JspTagException {
        if (StringUtils.hasText(allParameters)) {
            TagTemplate template = getTemplate();
            TemplateContext ctx = new TemplateContext(pageContext);
            StringBuilder out = new StringBuilder();

            // Each "name=value" pair becomes one hidden field. A pair without "=" gives an empty
            // value, and anything after a second "=" is dropped, e.g. "a=b=c" gives value "b".
            String[] params = allParameters.split("&");
            for (int i = 0; i < params.length; i++) {
                String[] parameter = params[i].split("=");
                String name = parameter[0];
                String value = "";
                if ((parameter.length > 1) && (parameter[1] != null)) {
                    value = parameter[1];
                }
                ctx.addAttribute("hiddenFieldName", name);
                ctx.addAttribute("hiddenFieldValue", value);
                out.append(template.getFragment("hiddenField", ctx));
            }
            return out.toString();
        } else {
            return "";
        }
    }

    public boolean isTabActive() {
        return tabActive;
    }

    public void setTabActive(final boolean active) {
        tabActive = active;
    }

    public TabSetTag getTabSetTag() throws JspTagException {
        return (TabSetTag) findParentTag(TabSetTag.class);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(final String title) {
        this.title = title;
    }

    public String getHref() {
        return href;
    }

    public void setHref(final String href) {
        this.href = href;
        // =============================================================
        // determine the action url
        // =============================================================
        HttpServletRequest request = (HttpServletRequest) pageContext.getRequest();
        // The action is the last path segment of the href without the query, e.g.
        // "/app/orders.do?x=1" gives "orders.do". The tab is active when the original request URI
        // ends with it. The JSP container calls setPageContext before attribute setters, so
        // pageContext is available here.
        int parameterIndex = href.length();

        if (href.indexOf('?') != -1) {
            parameterIndex = href.indexOf('?');
        }
        // A slash within the query is not a path separator.
        int directoryIndex = href.lastIndexOf('/', parameterIndex - 1);

        String action = href.substring(directoryIndex + 1, parameterIndex);
        String originalRequestUri = WebUtils.getOriginalRequestUri(request);
        if (originalRequestUri.endsWith(action)) {
            setTabActive(true);
        } else {
            setTabActive(false);
        }
    }

    public String getCounter() {
        return counter;
    }

    public void setCounter(final String counter) {
        this.counter = counter;
    }
}
