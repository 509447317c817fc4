package com.welvinex.awf.web;

import jakarta.servlet.jsp.JspException;
import jakarta.servlet.jsp.tagext.SimpleTagSupport;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Nested JSP tag that adds a parameter to its enclosing {@code ParametrizableTag}.
 * 
 */
public class ParamTag extends SimpleTagSupport {

    /** Private logger. */
    protected Logger logger = LoggerFactory.getLogger(getClass());

    /** The name of the parameter. */
    private String name;

    /** The value of the parameter. */
    private String value;
    
    /** Sets the name.
     *
     * @param name the name attribute
     */
    public void setName(String name) {
        this.name = name;
    }
    
    /** Sets the value.
     *
     * @param value the value attribute
     */
    public void setValue(String value) {
        this.value = value;
    }

    /** {@inheritDoc} */
    @Override
    public void doTag() throws JspException, IOException {

        logger.debug("Processing param tag {}({})", name, value);

        // This tag only works inside a ParametrizableTag. Any other parent fails the page with an
        // exception.
        if (!(getParent() instanceof ParametrizableTag)) {
            throw new IllegalArgumentException(
                    "Param tag has to be nested in a tag implementing ParametrizableTag only.");
        }
            
        ParametrizableTag parent = (ParametrizableTag) getParent();
        // The name and value go to the parent as given, and the parent decides how duplicates and
        // nulls are handled.
        parent.addParameter(name, value);
    }
}
