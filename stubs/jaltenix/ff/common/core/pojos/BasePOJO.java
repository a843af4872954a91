/*
 * Stand-in for the maker's common library, which no registry serves: the serializable base of
 * value objects.
 */
package jaltenix.ff.common.core.pojos;

import java.io.Serializable;

public abstract class BasePOJO implements Serializable
{
  private static final long serialVersionUID = 1L;
}
