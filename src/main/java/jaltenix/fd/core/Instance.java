/*
 * The instance a workflow runs in, by code and name.
 */
package jaltenix.fd.core;

public class Instance
{
  private final String mCode;
  private final String mName;

  public Instance(String pCode, String pName)
  {
    mCode = pCode;
    mName = pName;
  }

  public String getCode()
  {
    return mCode;
  }

  public String getName()
  {
    return mName;
  }
}
