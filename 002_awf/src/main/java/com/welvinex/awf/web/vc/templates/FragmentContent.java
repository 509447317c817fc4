package com.welvinex.awf.web.vc.templates;

/**
 * Simple holder for the content of a template fragment.
 */
public class FragmentContent
{
	private String content;   
	
	/**
	 * Holds one fragment's text exactly as given.
	 */
	public FragmentContent(String content)
	{
		this.content = content;
	}
	
	public String getContent()
	{
		return content;
	}
}
