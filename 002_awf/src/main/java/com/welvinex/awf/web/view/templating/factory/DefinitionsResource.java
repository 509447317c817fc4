package com.welvinex.awf.web.view.templating.factory;

import java.io.IOException;
import java.io.InputStream;

import org.springframework.core.io.Resource;

/**
 * A resource of definitions and the path it was named by.
 */
public class DefinitionsResource {

	private final String path;

	private final Resource resource;

	/**
	 * @param path path the resource was configured with
	 * @param resource the resource
	 */
	public DefinitionsResource(String path, Resource resource) {
		this.path = path;
		this.resource = resource;
	}

	public String getPath() {
		return path;
	}

	/**
	 * @return a new stream of the resource's content; the caller closes it
	 * @throws IOException if the resource cannot be opened
	 */
	public InputStream getInputStream() throws IOException {
		return resource.getInputStream();
	}
}
