/*
 * Stand-in for the maker's common library, which no registry serves: one text key/value pair with
 * an encrypted flag, as handed to an external process's environment.
 */
package jaltenix.ff.common.core.externalprocess;

public class EnvironmentKeyValue
{
  private final String mKey;
  private final String mValue;
  private final boolean mEncrypted;

  public EnvironmentKeyValue(String pKey, String pValue, boolean pEncrypted)
  {
    mKey = pKey;
    mValue = pValue;
    mEncrypted = pEncrypted;
  }

  public String getKey()
  {
    return mKey;
  }

  public String getValue()
  {
    return mValue;
  }

  public boolean isEncrypted()
  {
    return mEncrypted;
  }
}
