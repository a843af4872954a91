/*
 * Substitutes ${{name}} tokens in a string using the ordered key/value pairs of a shared
 * PropertyReplacementContext, and fails when a token names a key the context lacks. Subclasses
 * supply the text and call replace once per piece of it. The context is set only through the
 * constructor, so it must be given before any call.
 */
package jaltenix.fd.core.utils;

import jaltenix.ff.common.core.exceptions.FlexCheckedException;

import java.util.List;

public class AbstractPropertyReplacement
{
    //
    // Instance Members
    //

    protected PropertyReplacementContext mPropertyReplacementContext = null;


    protected AbstractPropertyReplacement(PropertyReplacementContext pPropertyReplacementContext)
    {
        this.mPropertyReplacementContext = pPropertyReplacementContext;
    }

    /**
     * Runs every pair over the string in context order and stops early once no token is left, then
     * recurses while the first leftover token is a known key. Example: with pairs [B=x, A=${{B}}],
     * "${{A}}" becomes "${{B}}" after one pass; B is known, so the recursive pass yields "x".
     */
    protected String replace(String pString) throws FlexCheckedException
    {
        String value = pString;

        if (this.hasReplacementToken(pString) == true)
        {
            List<PropertyReplacementContext.KeyValue> replacementKeyValues
                    = this.mPropertyReplacementContext.getReplacementKeyValues();

            // Apply any property replacements
            for (PropertyReplacementContext.KeyValue keyValue : replacementKeyValues)
            {
                value = value.replace(keyValue.getReplacementKey(), keyValue.getValue());

                if (this.hasReplacementToken(value) == false)
                {
                    break;
                }
            }
        }

        // Unresolved token remains
        if (this.hasReplacementToken(value) == true)
        {
            // The name to look up or report is the text between the first "${{" and the first
            // "}}" after it.
            String missingProperty = value.substring(
                    value.indexOf("${{") + "${{".length(),
                    value.indexOf("}}", value.indexOf("${{")));
            String missingWithToken = "${{" + missingProperty + "}}";

            List<PropertyReplacementContext.KeyValue> replacementKeyValues = this.mPropertyReplacementContext.getReplacementKeyValues();

            boolean keyPresent = false;
            for (PropertyReplacementContext.KeyValue keyValue : replacementKeyValues)
            {
                if (missingWithToken.equals(keyValue.getReplacementKey()) == true)
                {
                    keyPresent = true;
                    break;
                }
            }

            if (keyPresent == true)
            {
                // call replace again with current value; values that refer to each other never
                // resolve, and recurse until the stack runs out
                try
                {
                    value = this.replace(value);
                }
                catch (StackOverflowError err)
                {
                    throw new FlexCheckedException("Property name ("
                                                        + missingProperty
                                                        + ") refers back to itself.", err);
                }
            }
            else
            {
                throw new FlexCheckedException("Property name ("
                                                    + missingProperty
                                                    + ") is used but not set.");
            }
        }

        return value;
    }

    /**
     * True when a "}}" follows a "${{"; it does not check what lies between them.
     */
    protected boolean hasReplacementToken(String pString)
    {
        return (pString.contains("${{")
                    && pString.indexOf("}}", pString.indexOf("${{")) >= 0);
    }
}
