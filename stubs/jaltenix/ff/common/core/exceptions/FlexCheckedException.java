/*
 * Stand-in for the maker's common library, which no registry serves: the checked exception that
 * every failure of the library reaches its caller as.
 */
package jaltenix.ff.common.core.exceptions;

public class FlexCheckedException extends Exception
{
  private static final long serialVersionUID = 1L;

  public FlexCheckedException(String pMessage)
  {
    super(pMessage);
  }

  public FlexCheckedException(String pMessage, Throwable pCause)
  {
    super(pMessage, pCause);
  }

  public FlexCheckedException(Throwable pCause)
  {
    super(pCause);
  }
}
