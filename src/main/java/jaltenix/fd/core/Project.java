/*
 * The project a workflow runs for.
 */
package jaltenix.fd.core;

public class Project
{
  private final String mName;

  public Project(String pName)
  {
    mName = pName;
  }

  public String getName()
  {
    return mName;
  }
}
