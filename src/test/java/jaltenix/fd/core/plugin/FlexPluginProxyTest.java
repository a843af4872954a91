/*
 * Tests of FlexPluginProxy that run a plugin class by name against a context from ContextFixture.
 * RecordingPlugin logs each call into a static list and throws whatever failure is staged in a
 * static field, letting the tests check call order, that cleanup follows a failed execute, and how
 * failures reach the caller. Because that state is static, reset clears it before every test. The
 * build test checks which files of numbered checkout folders end up in the artifacts directory.
 */
package jaltenix.fd.core.plugin;

import static jaltenix.fd.core.ContextFixture.newContext;
import static jaltenix.fd.core.ContextFixture.value;
import static jaltenix.fd.core.ContextFixture.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import jaltenix.fd.core.PropertyValue;
import jaltenix.fd.core.workflow.WorkflowExecutionContext;
import jaltenix.ff.common.core.exceptions.FlexCheckedException;
import jaltenix.ff.common.core.rest.FlexRESTSettings;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FlexPluginProxyTest
{
  @Rule
  public TemporaryFolder mFolder = new TemporaryFolder();

  public static class RecordingPlugin extends AbstractPluginProvider
  {
    static final List<String> CALLS = new ArrayList<>();
    static Exception sFailure;

    @Override
    public void validate()
    {
      // Logs whether the context was already set, so the expected "validate true" means the proxy
      // sets the context before validate.
      CALLS.add("validate " + (getWorkflowExecutionContext() != null));
    }

    @Override
    public PluginResult execute() throws FlexCheckedException
    {
      CALLS.add("execute");
      // A staged checked failure is thrown as is; any other staged failure must be a
      // RuntimeException, or the cast throws ClassCastException.
      if (sFailure instanceof FlexCheckedException)
      {
        throw (FlexCheckedException) sFailure;
      }
      if (sFailure != null)
      {
        throw (RuntimeException) sFailure;
      }
      getWorkflowExecutionContext().getOutputMap().put("OUT", value("done"));
      return PluginResult.createPluginResult(getWorkflowExecutionContext());
    }

    @Override
    public void cleanup()
    {
      CALLS.add("cleanup");
    }
  }

  @Before
  public void reset()
  {
    RecordingPlugin.CALLS.clear();
    RecordingPlugin.sFailure = null;
  }

  private PluginResult run(WorkflowExecutionContext pContext) throws FlexCheckedException
  {
    return new FlexPluginProxy(RecordingPlugin.class.getName(), pContext).execute();
  }

  /**
   * Returns the exception that execute throws, and fails the test when execute returns normally.
   */
  private static FlexCheckedException failureOf(String pClassName, WorkflowExecutionContext pContext)
  {
    try
    {
      new FlexPluginProxy(pClassName, pContext).execute();
    }
    catch (FlexCheckedException e)
    {
      return e;
    }
    throw new AssertionError("expected a failure");
  }

  @Test
  public void runsPluginByClassName() throws Exception
  {
    WorkflowExecutionContext context = newContext("UTILITY", mFolder.getRoot());
    context.getProperties().getPropertyMap().put("FD_REST_CONNECT_TIMEOUT_CONFIG", value("5000"));
    // Connect timeout comes from a project property and read timeout from an instance property of
    // APP; the test expects both to reach FlexRESTSettings.
    context.getProperties().getInstancePropertyMap().put("APP", Map.of("FD_REST_READ_TIMEOUT_CONFIG", value("7000")));

    PluginResult result = run(context);

    assertEquals(List.of("validate true", "execute", "cleanup"), RecordingPlugin.CALLS);
    assertEquals("done", result.getOutputs().get("OUT").getValue());
    assertNotNull(result.getEndpointUsableSpace());
    assertEquals("5000", FlexRESTSettings.singleton().getConnectTimeoutConfig());
    assertEquals("7000", FlexRESTSettings.singleton().getReadTimeoutConfig());
  }

  @Test
  public void failuresReachCallerAsFlexCheckedException() throws Exception
  {
    WorkflowExecutionContext context = newContext("UTILITY", mFolder.getRoot());
    assertTrue(failureOf("no.such.Plugin", context).getMessage().contains("no.such.Plugin"));

    FlexCheckedException own = new FlexCheckedException("plugin said no");
    RecordingPlugin.sFailure = own;
    assertSame(own, failureOf(RecordingPlugin.class.getName(), context));
    // Index 2 is the third call, after validate and execute, so cleanup is expected even when
    // execute throws.
    assertEquals("cleanup", RecordingPlugin.CALLS.get(2));

    // Cleared so the index 2 check below reads this run's calls, not the previous run's.
    RecordingPlugin.CALLS.clear();
    IllegalStateException other = new IllegalStateException("broken");
    RecordingPlugin.sFailure = other;
    // A runtime failure is expected as the cause of a FlexCheckedException, while the plugin's own
    // FlexCheckedException is expected back unwrapped.
    assertSame(other, failureOf(RecordingPlugin.class.getName(), context).getCause());
    assertEquals("cleanup", RecordingPlugin.CALLS.get(2));
  }

  @Test
  public void buildKeepsTestsAndReplacementsOfCheckoutFolders() throws Exception
  {
    WorkflowExecutionContext context = newContext(WorkflowExecutionContext.BUILD, mFolder.getRoot());
    Map<String, PropertyValue> properties = context.getProperties().getPropertyMap();
    properties.put("FDBLD_SCM_SOURCE1_EFFECTIVE_CHECKOUT_FOLDER", value("s1"));
    properties.put("FDBLD_SCM_SOURCE2_EFFECTIVE_CHECKOUT_FOLDER", value("s2"));
    // No source 3 is set, and the test expects s4 to be skipped for that gap, so four.xml must be
    // absent.
    properties.put("FDBLD_SCM_SOURCE4_EFFECTIVE_CHECKOUT_FOLDER", value("s4"));
    File temp = new File(context.getTempDirectory());
    write(new File(temp, "s1/fdtests/one.xml"), "1");
    write(new File(temp, "s2/fdtests/two.xml"), "2");
    write(new File(temp, "s2/fdreplacements/dev.properties"), "r");
    write(new File(temp, "s4/fdtests/four.xml"), "4");

    run(context);

    File artifacts = new File(context.getArtifactsDirectory());
    // Files are expected at their path within the checkout folder, without the s1 or s2 prefix.
    assertTrue(new File(artifacts, "fdtests/one.xml").isFile());
    assertTrue(new File(artifacts, "fdtests/two.xml").isFile());
    assertTrue(new File(artifacts, "fdreplacements/dev.properties").isFile());
    assertFalse(new File(artifacts, "fdtests/four.xml").exists());
  }
}
