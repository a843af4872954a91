/*
 * Stand-in for the maker's common library, which no registry serves: a key made of strings, equal
 * to another key of the same class with the same strings.
 */
package jaltenix.ff.common.core.pojos;

import java.util.Arrays;

public class StringsKeyPOJO extends BasePOJO
{
  private static final long serialVersionUID = 1L;

  private final String[] mKeys;

  public StringsKeyPOJO(String[] pKeys)
  {
    mKeys = pKeys.clone();
  }

  @Override
  public boolean equals(Object pOther)
  {
    return pOther != null && pOther.getClass() == getClass()
        && Arrays.equals(mKeys, ((StringsKeyPOJO) pOther).mKeys);
  }

  @Override
  public int hashCode()
  {
    return Arrays.hashCode(mKeys);
  }

  @Override
  public String toString()
  {
    return getClass().getSimpleName() + Arrays.toString(mKeys);
  }
}
