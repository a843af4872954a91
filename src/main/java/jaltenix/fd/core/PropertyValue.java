/*
 * The value of one property, input or output, with a flag that tells whether it is encrypted.
 */
package jaltenix.fd.core;

import jaltenix.ff.common.core.pojos.BasePOJO;

public class PropertyValue extends BasePOJO
{
  private static final long serialVersionUID = 1L;

  private final Object mValue;
  private final boolean mIsEncrypted;

  public PropertyValue(Object pValue, boolean pIsEncrypted)
  {
    mValue = pValue;
    mIsEncrypted = pIsEncrypted;
  }

  public Object getValue()
  {
    return mValue;
  }

  public boolean isIsEncrypted()
  {
    return mIsEncrypted;
  }

  @Override
  public String toString()
  {
    return mIsEncrypted ? "*****" : String.valueOf(mValue);
  }
}
