package com.welvinex.awf.security.policy;

import java.text.MessageFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A vector name is a multi dimensional (complex) name.
 * 
 */
public class VectorName extends MultipartName
{

    /**
     * The serial version uid.
     */
    static final long serialVersionUID = 5873145394504940637L;

    /**
     * Pattern used to match the name.
     */
    public static final String PATTERN = "({0})(\\{1}{0})*";

    /**
     * The default separator for vector names.
     */
    public static final char DEFAULT_SEPARATOR = ':';

    /**
     * The pattern to match vector names.
     */
    public static final Pattern DEFAULT_NAME_PATTERN = Pattern.compile(createNamePattern(TreeName.DEFAULT_CHARACTERS, DEFAULT_SEPARATOR, TreeName.DEFAULT_SEPARATOR, TreeName.DEFAULT_WILDCARD));

    /**
     * The pattern to split vector names.
     */
    public static final Pattern DEFAULT_SPLIT_PATTERN = Pattern.compile(createSplitPattern(DEFAULT_SEPARATOR));

    /**
     * The elements of the vector.
     */
    private final TreeName[] elements;

    /**
     * The separator used.
     */
    private final char separator;

    /**
     * Create a vector name from a string.
     * 
     * @param name
     *            the name
     * @param acceptedChar
     *            the characters accepted by the elements fo the vector
     * @param separator
     *            the separator used between elements
     * @param treeNameSeparator
     *            the separator used between tree name elements
     * @param wildCard
     *            the wildcard used in tree names elements
     */
    public VectorName(final String name, String acceptedChar, final char separator, final char treeNameSeparator, final char wildCard)
    {
        if (name == null || name.equals("")) {
            throw new IllegalArgumentException("Name cannot be empty!");
        }
        // The separator is stored before the lone-wildcard return, so getSeparatorChar reports the
        // given separator even for "*".
        this.separator = separator;
        if (name.length() == 1 && name.charAt(0) == wildCard) {
            // A lone wildcard matches every name; the accepted characters and
            // the tree name separator are not used in this case.
            elements = new TreeName[] { TreeName.ALL };
            return;
        }

        // The default patterns are compiled once and reused. A name pattern is rebuilt if either
        // separator, the wildcard or the accepted characters differ. A split pattern is rebuilt
        // only for a different vector separator.
        Pattern namePattern = DEFAULT_NAME_PATTERN;
        Pattern splitPattern = DEFAULT_SPLIT_PATTERN;
        if (DEFAULT_SEPARATOR != separator) {
            namePattern = Pattern.compile(createNamePattern(acceptedChar, separator, treeNameSeparator, wildCard));
            splitPattern = Pattern.compile(createSplitPattern(separator));
        } else if (TreeName.DEFAULT_SEPARATOR != treeNameSeparator || TreeName.DEFAULT_WILDCARD != wildCard || !TreeName.DEFAULT_CHARACTERS.equals(acceptedChar)) {
            namePattern = Pattern.compile(createNamePattern(acceptedChar, separator, treeNameSeparator, wildCard));
        }

        // With the defaults a name is one tree name followed by any number of ':'-prefixed tree
        // names. So "org:registration.*" and "org:*" match, while "org::x" and names with a
        // leading or trailing ':' do not.
        Matcher m = namePattern.matcher(name);
        if (!m.matches()) {
            throw new IllegalArgumentException("Malformed name: " + name);
        }

        String[] paths = splitPattern.split(name);
        // Throw out trailing wildcard elements, there is no functional difference,
        // and we get "implied" names with differing lengths this way - e.g.,
        // "org:registration:*" implies "org:registration".
        int len = paths.length;
        while (len > 0 && paths[len - 1].equals(String.valueOf(wildCard))) {
            len -= 1;
        }
        // If every element was a wildcard, as in "*:*", one element is kept. Its text is then the
        // wildcard, which becomes an empty wildcard TreeName that implies everything.
        elements = new TreeName[len==0 ? 1 : len];
        for (int i = 0; i < elements.length; i++) {
            // Each element is parsed again by TreeName with the same characters, tree separator
            // and wildcard. TreeName's rules, such as the wildcard only as the last segment,
            // therefore apply per element.
            elements[i] = new TreeName(paths[i], acceptedChar, treeNameSeparator, wildCard);
        }
    }

    /**
     * Create a vectr name from a string.
     * 
     * @param name
     *            the name
     * @param separator
     *            the separator used between elements
     * @param treeNameSeparator
     *            the separator used between tree name elements
     * @param wildCard
     *            the wild card used by tree name elements
     */
    public VectorName(final String name, final char separator, final char treeNameSeparator, final char wildCard)
    {
        this(name, TreeName.DEFAULT_CHARACTERS, separator, treeNameSeparator, wildCard);
    }

    /**
     * Create a vector name from a string.
     * 
     * @param name
     *            the name
     */
    public VectorName(final String name)
    {
        this(name, DEFAULT_SEPARATOR, TreeName.DEFAULT_SEPARATOR, TreeName.DEFAULT_WILDCARD);
    }

    /**
     * @see com.welvinex.awf.security.policy.MultipartName#get(int)
     */
    @Override
    public final String get(final int pos)
    {
        // An element is returned in its TreeName string form, not as the raw input text.
        return elements[pos].toString();
    }

    /**
     * Return a TreeName of a component.
     * 
     * @param pos
     *            the position of the component
     * @return the component's treename
     */
    public final TreeName getName(final int pos)
    {
        return elements[pos];
    }

    /**
     * @see com.welvinex.awf.security.policy.MultipartName#startsWith(com.welvinex.awf.security.policy.MultipartName)
     */
    @Override
    public boolean startsWith(final MultipartName n)
    {
        // Only another VectorName can be a prefix; any other kind gives false.
        if (n instanceof VectorName) {
            return super.startsWith(n);
        }
        return false;
    }

    /**
     * @see com.welvinex.awf.security.policy.MultipartName#endsWith(com.welvinex.awf.security.policy.MultipartName)
     */
    @Override
    public boolean endsWith(final MultipartName n)
    {
        if (n instanceof VectorName) {
            return super.endsWith(n);
        }
        return false;
    }

    /**
     * @see com.welvinex.awf.security.policy.MultipartName#implies(com.welvinex.awf.security.policy.Name)
     */
    @Override
    public boolean implies(final Name other)
    {
        if (!(other instanceof VectorName)) {
            return false;
        }
        final VectorName that = (VectorName) other;
        // Only this name's own elements are checked, so its missing trailing elements act as
        // wildcards. For example, "org:*" is stored as the single element "org" and implies
        // "org:registration". In the other direction, "org:registration" does not imply "org".
        if (this.size() > that.size()) {
            return false;
        }
        // Elements are compared pairwise by TreeName.implies. For example, "a.*:x" implies
        // "a.b:x:y", since "a.*" implies "a.b" and "x" equals "x".
        for (int i = 0; i < this.size(); i++) {
            if (!this.getName(i).implies(that.getName(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * @see com.welvinex.awf.security.policy.MultipartName#size()
     */
    @Override
    public final int size()
    {
        return elements.length;
    }

    /**
     * Return the separator character used in this multipart name.
     * 
     * @return the separator char
     */
    @Override
    public final char getSeparatorChar()
    {
        return separator;
    }

    /**
     * Create a pattern to match an vector name.
     * 
     * @param acceptedCharacters
     *            the accepted characters
     * @param separator
     *            the separator used between elements
     * @param treeNameSeparator
     *            the separator used between tree name elements
     * @param wildCard
     *            the wildcard used by tree name elements
     * @return the pattern for vector names
     */
    public static String createNamePattern(String acceptedCharacters, char separator, char treeNameSeparator, char wildCard)
    {
        // The tree name pattern is built first and inserted for both {0} placeholders, so every
        // element must match it on its own.
        String treeNamePattern = TreeName.createNamePattern(acceptedCharacters, treeNameSeparator, wildCard);
        return MessageFormat.format(PATTERN, treeNamePattern, String.valueOf(separator));
    }

    /**
     * Create a pattern to split vector names.
     * 
     * @param separator
     *            the separator used between vector name elements
     * @return the pattern used to split vector names
     */
    public static String createSplitPattern(char separator)
    {
        // The separator is escaped so that characters with a regex meaning are split on literally.
        return "\\" + separator;
    }

}
