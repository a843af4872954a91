/*
 * A file of the project, by its path relative to the source root.
 */
package jaltenix.fd.core.partial.pojo;

import jaltenix.ff.common.core.pojos.BasePOJO;

public class ProjectObject extends BasePOJO
{
  private static final long serialVersionUID = 1L;

  private final String mObjectPath;

  public ProjectObject(String pObjectPath)
  {
    mObjectPath = pObjectPath;
  }

  public String getObjectPath()
  {
    return mObjectPath;
  }
}
