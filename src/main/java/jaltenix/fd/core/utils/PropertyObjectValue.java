/*
 * One property as ContextObjectPropertyUtil lists it: its key, its raw value and its encrypted
 * flag.
 */
package jaltenix.fd.core.utils;

public class PropertyObjectValue
{
    private final String    mKey;
    private final Object    mValue;
    private final boolean   mEncrypted;

    public PropertyObjectValue(String pKey, Object pValue, boolean pEncrypted)
    {
        this.mKey       = pKey;
        this.mValue     = pValue;
        this.mEncrypted = pEncrypted;
    }

    public String getKey()
    {
        return(this.mKey);
    }

    public Object getValue()
    {
        return(this.mValue);
    }

    public boolean isEncrypted()
    {
        return(this.mEncrypted);
    }
}
