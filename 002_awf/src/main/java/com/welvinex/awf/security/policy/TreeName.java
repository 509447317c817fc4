package com.welvinex.awf.security.policy;

import java.text.MessageFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Name frase composed by a sequence of names separated by a token separator (by
 * default, the dot: '.'). The wildcard (by default, the asterisk: '*') means
 * all of the entries after the wildcard.
 * 
 * The TreeName contains a boolean which specifies if it is a wildcard name or
 * not.
 * 
 * Example: a.b.c will match a.b.c, a.b.* will match all permissions which
 * starts with a.b. (eg: a.b.c and a.b.d) whereas a.b will match only a.b.
 * .TreeName also supports the '*' and must be the last character of the name.
 * Example of valid name: foo.bar.* Invalid names: foo.*.bar .*.foo.bar
 * 
 * 
 */
public class TreeName extends MultipartName
{
    /**
     * The serial version uid.
     */
    static final long serialVersionUID = 7566889572511950059L;

    /**
     * The regex to match dot names.<p/>ie: (\w+\.)*(\*|\w+)
     */
    public static final String PATTERN =  "([{0}&&[^\\{1}\\{2}]]+\\{1})*(\\{2}|[{0}&&[^\\{1}\\{2}]]+)";

    public static final String DEFAULT_CHARACTERS = "\\w";
    public static final char DEFAULT_SEPARATOR = '.';
    public static final char DEFAULT_WILDCARD = '*';
    /**
     * With the defaults the name pattern expands to ([\w&&[^\.\*]]+\.)*(\*|[\w&&[^\.\*]]+). Each
     * segment is word characters other than the separator and wildcard, followed by a separator.
     * The last segment is either such a word or the wildcard alone. So "a.b.*" and "a" match,
     * while "a.*.b" and "a..b" do not.
     */
    public static final Pattern DEFAULT_NAME_PATTERN = Pattern.compile(createNamePattern(DEFAULT_CHARACTERS, DEFAULT_SEPARATOR, DEFAULT_WILDCARD));
    public static final Pattern DEFAULT_SPLIT_PATTERN = Pattern.compile(createSplitPattern(DEFAULT_SEPARATOR));

    /**
     * Represents a universal <code>TreeName</code>, which accepts everything.
     */
    public static final TreeName ALL = new TreeName(new String[0], true);

    /**
     * The separator char.
     */
    private final char separator;

    /**
     * The wildcard char.
     */
    private final char wildCard;

    /**
     * Indicates if the securityName represents a wildcard name or not.
     */
    private final boolean isWildCard;

    /**
     * The folder's path.
     */
    private final String[] path;

    /**
     * Default constructor for universal dotname.
     * @param newpath the path
     * @param wildcard indicates if the dotname is a wildcard
     */
    private TreeName(final String[] newpath, final boolean wildcard)
    {
        this.isWildCard = wildcard;
        // The array is copied, so later changes to the caller's array do not alter this name.
        this.path = new String[newpath.length];
        System.arraycopy(newpath, 0, path, 0, path.length);
        this.separator = DEFAULT_SEPARATOR;
        this.wildCard = DEFAULT_WILDCARD;
    }

    /**
     * Create a TreeName starting from a string specifying the accepted characters, separator and wildcard.
     * @param name The securityName
     * @param acceptedCharacters the accepted characters
     * @param separator the separator
     * @param wildCard the wildcard
     */
    public TreeName(final String name, String acceptedCharacters, final char separator, final char wildCard)
    {
        // A separator equal to the wildcard would make a trailing wildcard indistinguishable from
        // a separator.
        if (separator == wildCard) {
            throw new IllegalArgumentException("The separator must be different from the wildcard!");
        }
        if (name == null || name.equals("")) {
            throw new IllegalArgumentException("Name cannot be null or empty!");
        }
        this.separator = separator;
        this.wildCard = wildCard;

        // The precompiled default patterns are reused, and a pattern is compiled only when a
        // parameter differs from the defaults. The split pattern depends on the separator alone.
        Pattern namePattern = DEFAULT_NAME_PATTERN;
        Pattern splitPattern = DEFAULT_SPLIT_PATTERN;
        if (DEFAULT_SEPARATOR != separator) {
            namePattern = Pattern.compile(createNamePattern(acceptedCharacters, separator, wildCard));
            splitPattern = Pattern.compile(createSplitPattern(separator));
        } else if (DEFAULT_WILDCARD != wildCard || !DEFAULT_CHARACTERS.equals(acceptedCharacters)) {
            namePattern = Pattern.compile(createNamePattern(acceptedCharacters, separator, wildCard));
        }

        // A lone wildcard skips the pattern check and gives an empty wildcard path, the same shape
        // as ALL.
        if (name.length() == 1 && name.charAt(0) == wildCard) {
            isWildCard = true;
            path = new String[0];
            return;
        }
        Matcher m = namePattern.matcher(name);
        if (!m.matches()) {
            throw new IllegalArgumentException("Malformed name: " + name);
        }
        String str;
        // The pattern allows the wildcard only as a whole last segment. So a trailing wildcard
        // here always follows a separator, and both characters are cut. For example, "a.b.*"
        // leaves "a.b", giving path [a, b] with the wildcard flag set.
        if (name.charAt(name.length() - 1) == wildCard) {
            str = name.substring(0, name.length() - 2);
            isWildCard = true;
        } else {
            str = name;
            isWildCard = false;
        }
        path = splitPattern.split(str);
    }

    /**
     * Create a TreeName starting from a string specifying the separator and
     * wildcard.
     * @param name The dotname
     * @param separator the separator
     * @param wildCard the wildcard
     */
    public TreeName(final String name, final char separator, final char wildCard)
    {
        this(name, DEFAULT_CHARACTERS, separator, wildCard);
    }

    /**
     * Create a TreeName starting from a string.
     * @param name The dotname
     */
    public TreeName(final String name)
    {
        this(name, DEFAULT_CHARACTERS, DEFAULT_SEPARATOR, DEFAULT_WILDCARD);
    }

    /**
     * @see com.welvinex.awf.security.policy.MultipartName#implies(com.welvinex.awf.security.policy.Name)
     */
    @Override
    public boolean implies(final Name other)
    {
        // Names of any other kind are never implied.
        if (!(other instanceof TreeName)) {
            return false;
        }
        final TreeName that = (TreeName) other;
        // A wildcard name implies names that extend its path. For example, "a.b.*" implies
        // "a.b.c", "a.b.*" and "a.b.c.*". It does not imply "a.b", which is plain and no longer
        // than its own path. An empty wildcard path implies every TreeName.
        if (this.isWildCard()) {
            // this: something*
            if (this.isEmpty()) {
                // * implies everything
                return true;
            }
            return that.startsWithIgnoreWildCard(this)
                    && (that.isWildCard() || that.size() > this.size());
        }
        // this: something other: something*
        if (that.isWildCard()) {
            return false;
        }
        // this: something other: something
        return this.equals(that);
    }

    /**
     * @see com.welvinex.awf.security.policy.MultipartName#get(int)
     */
    @Override
    public final String get(final int pos)
    {
        return path[pos];
    }

    /**
     * @see com.welvinex.awf.security.policy.MultipartName#startsWith(com.welvinex.awf.security.policy.MultipartName)
     */
    @Override
    public boolean startsWith(final MultipartName n)
    {
        if (!(n instanceof TreeName)) {
            return false;
        }
        final TreeName that = (TreeName) n;
        // A wildcard prefix is matched only by a wildcard name of the same length. For example,
        // "a.b.c" starts with "a.b" but not with "a.b.*", while "a.b.*" starts with both.
        if (this.startsWithIgnoreWildCard(that) && (!that.isWildCard() || (this.isWildCard() && this.size() == that.size()))) {
            return true;
        }
        return false;
    }

    /**
     * @see com.welvinex.awf.security.policy.MultipartName#endsWith(com.welvinex.awf.security.policy.MultipartName)
     */
    @Override
    public boolean endsWith(final MultipartName n)
    {
        if (n instanceof TreeName && this.isWildCard() == ((TreeName) n).isWildCard()) {
            return super.endsWith(n);
        }
        return false;
    }

    /**
     * Names that are otherwise equal sort the wildcard one after the plain one.
     * 
     * @see com.welvinex.awf.security.policy.MultipartName#compareTo(com.welvinex.awf.security.policy.MultipartName)
     */
    @Override
    public int compareTo(final MultipartName o)
    {
        int result = super.compareTo(o);
        if (result == 0) {
            // Once the parts compare equal, o must be a TreeName, or this cast throws
            // ClassCastException.
            return (this.isWildCard() ? 1 : 0) - (((TreeName) o).isWildCard() ? 1 : 0);
        }
        return result;
    }

    /**
     * @see com.welvinex.awf.security.policy.MultipartName#size()
     */
    @Override
    public final int size()
    {
        return path.length;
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
     * @see com.welvinex.awf.security.policy.MultipartName#equals(java.lang.Object)
     */
    @Override
    public final boolean equals(final Object o)
    {
        if (!(o instanceof TreeName)) {
            return false;
        }
        // The wildcard flag takes part in equality, so "a.b" and "a.b.*" differ even though their
        // paths are the same.
        if (this.isWildCard() == ((TreeName) o).isWildCard()) {
            return super.equals(o);
        }
        return false;
    }

    /**
     * @see com.welvinex.awf.security.policy.MultipartName#hashCode()
     */
    @Override
    public final int hashCode()
    {
        // XOR with the wildcard flag keeps hashCode consistent with equals, which also compares
        // that flag.
        return super.hashCode() ^ (this.isWildCard() ? 1 : 0);
    }

    /**
     * Return the wildCardCharacter used in this multipart name.
     * 
     * @return the wildcard char
     */
    public final char getWildCardChar()
    {
        return wildCard;
    }

    /**
     * Create the pattern to check the name validity.
     * @param acceptedCharacters the accepted characters for each letter of the name
     * @param separator the separator used by the pattern
     * @param wildCard the wildcard used by the pattern
     * @return the pattern
     */
    public static String createNamePattern(String acceptedCharacters, char separator, char wildCard)
    {
        return MessageFormat.format(PATTERN, acceptedCharacters, String.valueOf(separator), String.valueOf(wildCard));
    }

    /**
     * Create the pattern to split the name using a certain separator.
     * @param separator the separator used to split the name
     * @return the pattern
     */
    public static String createSplitPattern(char separator)
    {
        // The separator is escaped so that characters with a regex meaning, such as '.', are split
        // on literally.
        return "\\" + separator;
    }

    /**
     * Returns true if this treename starts with another treename, ignoring the wildcard of the arguments.
     * @param n the prefix to consider
     * @return true if the treename starts with the prefix, false otherwise
     */
    public boolean startsWithIgnoreWildCard(final TreeName n)
    {
        return super.startsWith(n);
    }

    /**
     * Return true if the TreeName is a wildcard name, false otherwise.
     * 
     * @return true if the TreeName is a wildcard name, false otherwise
     */
    public final boolean isWildCard()
    {
        return isWildCard;
    }

    /**
     * @see com.welvinex.awf.security.policy.MultipartName#toString()
     */
    @Override
    public String toString()
    {
        // An empty path renders as the wildcard alone, which is how ALL and a lone wildcard name
        // print. A non-empty wildcard name gets the separator and wildcard appended after its
        // path.
        if (isEmpty()) {
            if (!isWildCard()) {
                return "";
            } else {
                return String.valueOf(wildCard);
            }
        }
        StringBuffer buf = new StringBuffer(super.toString());
        if (isWildCard()) {
            buf.append(getSeparatorChar());
            buf.append(wildCard);
        }
        return buf.toString();
    }
}
