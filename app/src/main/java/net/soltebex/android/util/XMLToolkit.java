package net.soltebex.android.util;

/**
 * XML Manipulation helpers
 */
public final class XMLToolkit
{
    /**
     * Converts a string into a suitable form for XML storage.
     * Replaces characters like &lt; with their entity equivalents.
     *
     * @param pSSource String to encode
     * @return String Parsable into XML data
     */
    public static String encodeString(String pSSource)
    {
        char[] lacSource = pSSource.toCharArray();

        // Fast path: scan for the first of the five special characters. A string with none is
        // returned as the same instance, without a copy.
        for ( int i = 0, liStart = 0, liNumberOfChar = lacSource.length; i < liNumberOfChar; ++i )
        {
            if ( (lacSource[i] == '&') || (lacSource[i] == '<') || (lacSource[i] == '>') || (lacSource[i] == '\'') || (lacSource[i] == '"') )
            {
                // Reserves 64 extra characters for entity growth before the buffer has to expand.
                StringBuffer lSBuffer = new StringBuffer(pSSource.length() + (4 * 16));

                // From the first special character on, liStart marks the start of the run not yet
                // copied. Each entity flushes that run and moves liStart past the character, so
                // "a<b" becomes "a&lt;b".
                while ( true )
                {
                    switch ( lacSource[i] )
                    {
                        case '&':

                            lSBuffer.append(lacSource, liStart, i - liStart).append("&amp;");
                            liStart = i + 1;

                            break;

                        case '<':

                            lSBuffer.append(lacSource, liStart, i - liStart).append("&lt;");
                            liStart = i + 1;

                            break;

                        case '>':

                            lSBuffer.append(lacSource, liStart, i - liStart).append("&gt;");
                            liStart = i + 1;

                            break;

                        case '\'':

                            lSBuffer.append(lacSource, liStart, i - liStart).append("&apos;");
                            liStart = i + 1;

                            break;

                        case '\"':

                            lSBuffer.append(lacSource, liStart, i - liStart).append("&quot;");
                            liStart = i + 1;

                            break;

                        default:
                    }

                    ++i;

                    if ( i >= liNumberOfChar )
                    {
                        // Copies the remaining run. The toString() result is discarded, and the
                        // buffer itself is used below.
                        lSBuffer.append(lacSource, liStart, i - liStart).toString();
                        break;
                    }
                }

                pSSource = lSBuffer.toString();

                // The inner loop has consumed the rest of the input, so the outer scan stops.
                break;
            }
        }

        return pSSource;
    }

    /**
     * Converts any entity references in the string back to the actual character,
     * as part of the inverse of encodeString()
     *
     * @param pSSource String Containing the string to convert
     * @return String Converted string
     */
    public static String decodeString(String pSSource)
    {
        char[] lacSource = pSSource.toCharArray();

        // Same fast path as encodeString: a string without '&' is returned unchanged.
        for ( int i = 0, liStart = 0, liNumberOfChar = lacSource.length; i < liNumberOfChar; ++i )
        {
            if ( lacSource[i] == '&' )
            {
                StringBuffer lSBuffer = new StringBuffer(pSSource.length());

                while ( true )
                {
                    if ( lacSource[i] == '&' )
                    {
                        int liSrcLocation;
                        int liEntity;

                        liEntity = i;

                        // Scan to the closing ';'. If there is none, the text from liStart to the
                        // end is copied as is and returned.
                        do
                        {
                            ++i;

                            // Just in case the string is unbalanced somehow,
                            // we don't want to go past the end of the buffer
                            if ( i >= lacSource.length )
                            {
                                return lSBuffer.append(lacSource, liStart, lacSource.length - liStart).toString();
                            }
                        }
                        while ( lacSource[i] != ';' );

                        // Save location of entity start
                        liSrcLocation = liEntity;

                        // The entity kind is chosen from its first characters only, not the full
                        // name. "am" is &amp;, any other 'a' is &apos;, and 'q', 'l', 'g' give
                        // &quot;, &lt;, &gt;.
                        if ( lacSource[liSrcLocation + 1] == '#' )
                        {
                            // Numeric character reference
                            int liChar = 0;

                            // A hex char has 'x' following the &#, whereas decimal doesn't
                            if ( lacSource[liSrcLocation + 2] == 'x' )
                            {
                                // Hex example: &#x41; gives 4 * 16 + 1 = 65, the character 'A'.
                                // Lowercase and uppercase hex digits are both read.
                                for ( int j = liSrcLocation + 3; j < i; ++j )
                                {
                                    if ( (lacSource[j] >= '0') && (lacSource[j] <= '9') )
                                    {
                                        liChar = (liChar * 16) + (lacSource[j] - '0');
                                    }
                                    else if ( (lacSource[j] >= 'a') && (lacSource[j] <= 'f') )
                                    {
                                        liChar = (liChar * 16) + ((lacSource[j] - 'a') + 10);
                                    }
                                    else
                                    {
                                        liChar = (liChar * 16) + ((lacSource[j] - 'A') + 10);
                                    }
                                }
                            }
                            else
                            {
                                // Decimal example: &#65; gives 6 * 10 + 5 = 65.
                                for ( int j = liSrcLocation + 2; j < i; ++j )
                                {
                                    liChar = (liChar * 10) + (lacSource[j] - '0');
                                }
                            }

                            // The numeric value is cast to a single char.
                            lSBuffer.append(lacSource, liStart, liEntity - liStart).append((char) liChar);
                        }
                        else if ( lacSource[liSrcLocation + 1] == 'a' )
                        {
                            // for &
                            if ( lacSource[liSrcLocation + 2] == 'm' )
                            {
                                lSBuffer.append(lacSource, liStart, liEntity - liStart).append('&');
                            }
                            else
                            {
                                // for '
                                lSBuffer.append(lacSource, liStart, liEntity - liStart).append('\'');
                            }
                        }
                        else if ( lacSource[liSrcLocation + 1] == 'q' )
                        {
                            // for "
                            lSBuffer.append(lacSource, liStart, liEntity - liStart).append('\"');
                        }
                        else if ( lacSource[liSrcLocation + 1] == 'l' )
                        {
                            // for <
                            lSBuffer.append(lacSource, liStart, liEntity - liStart).append('<');
                        }
                        else if ( lacSource[liSrcLocation + 1] == 'g' )
                        {
                            // for >
                            lSBuffer.append(lacSource, liStart, liEntity - liStart).append('>');
                        }
                        else
                        {
                            // Unknown entity or stray '&': keep it as is and rescan after it
                            lSBuffer.append(lacSource, liStart, liEntity + 1 - liStart);
                            i = liEntity;
                        }

                        // Copying resumes after the ';'.
                        liStart = i + 1;
                    }

                    ++i;

                    if ( i >= liNumberOfChar )
                    {
                        // Copies the tail. The toString() result is discarded.
                        lSBuffer.append(lacSource, liStart, i - liStart).toString();
                        break;
                    }
                }

                pSSource = lSBuffer.toString();

                break;
            }
        }

        return pSSource;
    }

    /**
     * Encodes binary data using an hexadecimal format and returns the data as a string.
     * It is suitable for storing binary inside an xml tag.
     *
     * @param payData byte Data to be encoded
     * @return String String
     * @see XMLToolkit#decodeXMLHexaToBinary(java.lang.String)
     */
    public static String encodeBinaryToXMLHexa(byte[] payData)
    {
        return XMLToolkit.encodeBinaryToXMLHexa(payData, 0, payData.length);
    }

    /**
     * Encodes binary data using an hexadecimal format and returns the data as a string.
     * It is suitable for storing binary inside an xml tag.
     *
     * @param payData byte Data to be encoded
     * @param piOffset data from what point to start encoding
     * @param piLength How much data to encode
     * @return String String
     * @see XMLToolkit#decodeXMLHexaToBinary(java.lang.String)
     */
    public static String encodeBinaryToXMLHexa(byte[] payData, int piOffset, int piLength)
    {
        StringBuffer lSEncodedData = new StringBuffer();
        final int liBound = piOffset + piLength;

        // Each byte becomes exactly two lowercase hex characters, so the output is 2 * piLength
        // long. piOffset + piLength must not exceed the array length.
        for ( int i = piOffset; i < liBound; ++i )
        {
            // Integer.toHexString sign-extends the byte: 10 gives "a", and -1 gives "ffffffff".
            String lSHex = Integer.toHexString(payData[i]);

            if ( lSHex.length() == 1 )
            {
                // append(0) adds the digit "0", so "a" becomes "0a".
                lSEncodedData.append(0).append(lSHex);
            }
            else if ( lSHex.length() == 8 )
            {
                // to avoid negative values with sign
                lSEncodedData.append(lSHex.substring(6));
            }
            else
            {
                lSEncodedData.append(lSHex);
            }
        }

        return lSEncodedData.toString();
    }

    /**
     * Decodes an xml binary-as-hexa string to a byte[] buffer
     *
     * @param pSData A string with the binary data encoded in hexa format
     * @return A byte[] buffer with the data
     * @see XMLToolkit#encodeBinaryToXMLHexa(byte[],int,int)
     */
    public static byte[] decodeXMLHexaToBinary(String pSData)
    {
        final char[] lacData = pSData.toCharArray();
        // Two characters make one byte, and an odd trailing character is ignored. Example: "0aFF"
        // gives {10, -1}, since "FF" is 15 * 16 + 15 = 255, stored as byte -1.
        final byte[] layData = new byte[lacData.length / 2];
        char lcChar;

        for ( int i = 0; i < layData.length; ++i )
        {
            int liT = 0;

            lcChar = lacData[i * 2];

            // Tests run from 'a' down (lowercase, then uppercase, then digits) because '0' < 'A' <
            // 'a'.
            if ( lcChar >= 'a' )
            {
                liT = (lcChar - 'a' + 10) * 16;
            }
            else if ( lcChar >= 'A' )
            {
                liT = (lcChar - 'A' + 10) * 16;
            }
            else
            {
                liT = (lcChar - '0') * 16;
            }

            lcChar = lacData[(i * 2) + 1];

            if ( lcChar >= 'a' )
            {
                liT += (lcChar - 'a' + 10);
            }
            else if ( lcChar >= 'A' )
            {
                liT += (lcChar - 'A' + 10);
            }
            else
            {
                liT += (lcChar - '0');
            }

            // The cast keeps the low 8 bits, so 128..255 become negative bytes.
            layData[i] = (byte) liT;
        }

        return layData;
    }

    private XMLToolkit()
    {}
}
