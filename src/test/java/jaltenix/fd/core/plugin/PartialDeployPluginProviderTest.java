/*
 * Tests a partial-deploy plugin by running FilePlugin, a recording subclass, through
 * FlexPluginProxy on BUILD, DEPLOY and other contexts made by ContextFixture in a temporary work
 * folder. The proxy is given only the class name, so the tests steer and observe the plugin
 * through its static fields, and reset() restores those fields before each test. Build tests check
 * the files run, the artifact zip and results.xml. Deploy tests either build first or write files
 * straight into the temp folder, then read each object's status from results.xml.
 */
package jaltenix.fd.core.plugin;

import static jaltenix.fd.core.ContextFixture.newContext;
import static jaltenix.fd.core.ContextFixture.read;
import static jaltenix.fd.core.ContextFixture.value;
import static jaltenix.fd.core.ContextFixture.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import jaltenix.fd.core.partial.pojo.DeployStatusEnum;
import jaltenix.fd.core.partial.pojo.PackageObject;
import jaltenix.fd.core.partial.pojo.ProjectObject;
import jaltenix.fd.core.workflow.WorkflowExecutionContext;
import jaltenix.ff.common.core.exceptions.FlexCheckedException;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class PartialDeployPluginProviderTest
{
  /**
   * JUnit gives each test a new root folder and deletes it afterwards, so work folders from
   * different tests never meet.
   */
  @Rule
  public TemporaryFolder mFolder = new TemporaryFolder();

  /**
   * Records each file it is given, by object path, and fails the paths in FAILING.
   */
  public static class FilePlugin extends AbstractPartialDeployPluginProvider
  {
    /**
     * Object path to file text, in call order; a second call for the same path overwrites the text
     * but keeps its first position.
     */
    static final Map<String, String> SEEN = new LinkedHashMap<>();
    static final Set<String> FAILING = new HashSet<>();
    static boolean sStopOnError;
    /**
     * Null matches no path, because equals(null) is false, so every object is attempted.
     */
    static String sSkipPath;

    @Override
    public void validate()
    {
    }

    @Override
    public void cleanup()
    {
    }

    @Override
    protected DeployStatusEnum executeFile(PackageObject pPackageObject, File pFile) throws FlexCheckedException
    {
      // The key is the project object's path, not the file name: the deploy test expects "x:y.sql"
      // to be recorded although the file on disk is named "x%3ay.sql".
      String objectPath = pPackageObject.getProjectObject().getObjectPath();
      try
      {
        // The file is read before the failure check, so failing paths are recorded too;
        // buildFailuresStopOrCombine counts on SEEN holding a.sql.
        SEEN.put(objectPath, read(pFile));
      }
      catch (IOException e)
      {
        // executeFile may only throw FlexCheckedException, so the IOException is wrapped in an
        // unchecked one.
        throw new UncheckedIOException(e);
      }
      if (FAILING.contains(objectPath))
      {
        // The text "bad <path>" is what the tests look for in the failure message.
        throw new FlexCheckedException("bad " + objectPath);
      }
      // The plugin returns no status of its own, yet the tests expect SUCCESS in results.xml after
      // a deploy and an empty status after a build.
      return null;
    }

    @Override
    protected boolean getStopOnError()
    {
      return sStopOnError;
    }

    @Override
    protected boolean shouldAttemptDeploy(PackageObject pPo)
    {
      return pPo.getProjectObject().getObjectPath().equals(sSkipPath) == false;
    }
  }

  /**
   * The work folder for the current test; a BUILD and a DEPLOY context made on it in the same test
   * share its temp and artifacts folders.
   */
  private File mWork;

  @Before
  public void reset() throws IOException
  {
    FilePlugin.SEEN.clear();
    FilePlugin.FAILING.clear();
    // Failures stop the run by default; tests that want failures combined set this to false.
    FilePlugin.sStopOnError = true;
    FilePlugin.sSkipPath = null;
    mWork = mFolder.newFolder("work");
  }

  private static void run(WorkflowExecutionContext pContext) throws FlexCheckedException
  {
    new FlexPluginProxy(FilePlugin.class.getName(), pContext).execute();
  }

  private static String failureOf(WorkflowExecutionContext pContext)
  {
    try
    {
      run(pContext);
    }
    catch (FlexCheckedException e)
    {
      return e.getMessage();
    }
    // fail throws an AssertionError, which this catch does not take, so the return below it exists
    // only to satisfy the compiler.
    fail("expected a failure");
    return null;
  }

  /**
   * A build context of a checkout folder "src" that holds a.sql and dir/b.sql.
   */
  private WorkflowExecutionContext buildContext(boolean pProducesArtifacts) throws IOException
  {
    WorkflowExecutionContext context = newContext(WorkflowExecutionContext.BUILD, mWork, "a.sql", "dir/b.sql");
    // The build reads its files from the "src" checkout folder under the temp directory, while the
    // object paths stay "a.sql" and "dir/b.sql".
    context.getProperties().getPropertyMap().put("FDBLD_SCM_SOURCE1_EFFECTIVE_CHECKOUT_FOLDER", value("src"));
    context.getPluginContext().setProducesArtifacts(pProducesArtifacts);
    write(new File(context.getTempDirectory(), "src/a.sql"), "A");
    write(new File(context.getTempDirectory(), "src/dir/b.sql"), "B");
    return context;
  }

  /**
   * The status attribute of each object in results.xml by path; an empty text when it has none.
   */
  private static Map<String, String> results(WorkflowExecutionContext pContext) throws Exception
  {
    File xml = new File(pContext.getObjectResultsDirectory(), "results.xml");
    NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(xml).getElementsByTagName("packageObject");
    Map<String, String> statuses = new LinkedHashMap<>();
    for (int i = 0; i < nodes.getLength(); i++)
    {
      Element element = (Element) nodes.item(i);
      statuses.put(element.getAttribute("path"), element.getAttribute("status"));
    }
    return statuses;
  }

  /**
   * Expects both files to run with their contents, demo.zip to hold exactly those two entries, and
   * results.xml to list both objects with no status after a build.
   */
  @Test
  public void buildWritesArtifactZipAndResults() throws Exception
  {
    WorkflowExecutionContext context = buildContext(true);

    run(context);

    assertEquals(Map.of("a.sql", "A", "dir/b.sql", "B"), FilePlugin.SEEN);
    try (ZipFile zip = new ZipFile(new File(context.getArtifactsDirectory(), "demo.zip")))
    {
      assertEquals("B", new String(zip.getInputStream(zip.getEntry("dir/b.sql")).readAllBytes()));
      assertEquals(2, zip.size());
    }
    assertEquals(Map.of("a.sql", "", "dir/b.sql", ""), results(context));
  }

  @Test
  public void buildWithoutArtifactsWritesNoZip() throws Exception
  {
    // With producesArtifacts false, both files still run, but neither the zip nor results.xml is
    // written.
    WorkflowExecutionContext context = buildContext(false);

    run(context);

    assertEquals(2, FilePlugin.SEEN.size());
    assertFalse(new File(context.getArtifactsDirectory(), "demo.zip").exists());
    assertFalse(new File(context.getObjectResultsDirectory(), "results.xml").exists());
  }

  @Test
  public void buildFailuresStopOrCombine() throws Exception
  {
    // With stop-on-error, the first failure's own message comes through unchanged, b.sql is never
    // reached, and no zip is written.
    FilePlugin.FAILING.add("a.sql");
    assertEquals("bad a.sql", failureOf(buildContext(true)));
    assertEquals(Set.of("a.sql"), FilePlugin.SEEN.keySet());
    assertFalse(new File(mWork, "artifacts/demo.zip").exists());

    // The second half runs in the same test, so SEEN is cleared by hand; FAILING still holds
    // a.sql, so both files now fail.
    FilePlugin.SEEN.clear();
    FilePlugin.sStopOnError = false;
    FilePlugin.FAILING.add("dir/b.sql");
    String message = failureOf(buildContext(true));
    // With stop-on-error off, every failure is combined into one message as "path - [message]".
    assertTrue(message, message.contains("a.sql - [bad a.sql]") && message.contains("dir/b.sql - [bad dir/b.sql]"));
    assertEquals(2, FilePlugin.SEEN.size());
  }

  @Test
  public void deployRunsUnpackedFilesAndRecordsResults() throws Exception
  {
    // skip.sql is placed in the build's source folder and added to the build context's package
    // objects, so it goes into the artifact; sSkipPath is still null, so the build runs it, and
    // SEEN is cleared afterwards.
    write(new File(mWork, "temp/src/skip.sql"), "S");
    WorkflowExecutionContext build = buildContext(true);
    build.getPackageObjects().add(new PackageObject(new ProjectObject("skip.sql")));
    run(build);
    FilePlugin.SEEN.clear();
    // This file goes straight into the temp folder rather than through the zip.
    write(new File(mWork, "temp/x%3ay.sql"), "XY");

    WorkflowExecutionContext deploy = newContext(WorkflowExecutionContext.DEPLOY, mWork, "a.sql", "dir/b.sql", "skip.sql", "x:y.sql");
    // With consumesArtifacts set, the test expects a.sql and dir/b.sql to be read with the
    // contents the build packed.
    deploy.getPluginContext().setConsumesArtifacts(true);
    FilePlugin.sSkipPath = "skip.sql";
    run(deploy);

    assertEquals(Map.of("a.sql", "A", "dir/b.sql", "B", "x:y.sql", "XY"), FilePlugin.SEEN);
    // The skipped object stays in results.xml, but with an empty status.
    assertEquals(Map.of("a.sql", "SUCCESS", "dir/b.sql", "SUCCESS", "skip.sql", "", "x:y.sql", "SUCCESS"), results(deploy));
  }

  @Test
  public void deployFailuresAreRecordedAndStopOrCombine() throws Exception
  {
    // No build runs first: the files are written straight into temp, and consumesArtifacts stays
    // unset.
    write(new File(mWork, "temp/a.sql"), "A");
    write(new File(mWork, "temp/b.sql"), "B");
    FilePlugin.FAILING.add("a.sql");
    WorkflowExecutionContext deploy = newContext(WorkflowExecutionContext.DEPLOY, mWork, "a.sql", "b.sql");
    assertEquals("bad a.sql", failureOf(deploy));
    // a.sql fails and stops the run, so b.sql is left without a status.
    assertEquals(Map.of("a.sql", "FAILED", "b.sql", ""), results(deploy));

    FilePlugin.sStopOnError = false;
    deploy = newContext(WorkflowExecutionContext.DEPLOY, mWork, "a.sql", "b.sql");
    String message = failureOf(deploy);
    // With stop-on-error off, b.sql runs and succeeds, and the message names only the failed
    // object.
    assertTrue(message, message.contains("a.sql - [bad a.sql]") && message.contains("b.sql") == false);
    assertEquals(Map.of("a.sql", "FAILED", "b.sql", "SUCCESS"), results(deploy));
  }

  @Test
  public void otherWorkflowsAreRefused()
  {
    // A UTILITY context is refused with the workflow name in brackets, before any file runs.
    String message = failureOf(newContext("UTILITY", mWork, "a.sql"));
    assertTrue(message, message.contains("[UTILITY]"));
    assertTrue(FilePlugin.SEEN.isEmpty());
  }
}
