package com.welvinex.awf.web.vc;

/**
 * Marks a visual component into which the user enters data.
 */
public interface DataInputVisualComponent {
}
