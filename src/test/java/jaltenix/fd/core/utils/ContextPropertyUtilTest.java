/*
 * Checks two property readers on one DEPLOY context: ContextPropertyUtil, which returns text
 * EnvironmentKeyValue lists, and ContextObjectPropertyUtil, which returns PropertyObjectValue
 * lists holding the raw values. fillContext gives the project a number and a null, gives instance
 * APP the keys URL, UNSET and PATH and instance WEB only URL, and adds one encrypted input and one
 * null input. The tests can then see how nulls, instance prefixes, input encryption and the order
 * of groups come out.
 */
package jaltenix.fd.core.utils;

import static jaltenix.fd.core.ContextFixture.newContext;
import static jaltenix.fd.core.ContextFixture.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import jaltenix.fd.core.PropertyValue;
import jaltenix.fd.core.workflow.WorkflowExecutionContext;
import jaltenix.ff.common.core.externalprocess.EnvironmentKeyValue;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;

public class ContextPropertyUtilTest
{
  private WorkflowExecutionContext mContext;

  @Before
  public void fillContext()
  {
    // The folder is never created; it only feeds paths such as FD_ARTIFACTS_DIR.
    mContext = newContext(WorkflowExecutionContext.DEPLOY, new File("/work/w1"));
    Map<String, PropertyValue> project = mContext.getProperties().getPropertyMap();
    project.put("COUNT", value(5));
    project.put("EMPTY", value(null));
    Map<String, PropertyValue> current = new LinkedHashMap<>();
    current.put("URL", value("http://app"));
    current.put("UNSET", value(null));
    current.put("PATH", value("/opt/app"));
    // APP is the instance the tests treat as current: its keys come back from
    // getCurrentInstanceProperties and FD_TARGET_GROUP_CODE, and appear unprefixed in the
    // all-instances list.
    mContext.getProperties().getInstancePropertyMap().put("APP", current);
    mContext.getProperties().getInstancePropertyMap().put("WEB", Map.of("URL", value("http://web")));
    // The true flag is what later makes isEncrypted() true on the input.
    mContext.getInputMap().put("IN", new PropertyValue("secret", true));
    mContext.getInputMap().put("NO_IN", value(null));
  }

  private static Map<String, String> text(List<EnvironmentKeyValue> pList)
  {
    Map<String, String> map = new LinkedHashMap<>();
    // When a key repeats, the later value wins but keeps the first key's position, so an
    // unprefixed PATH from an instance replaces a process PATH in place.
    pList.forEach(kv -> map.put(kv.getKey(), kv.getValue()));
    return map;
  }

  private static List<String> keys(List<PropertyObjectValue> pList)
  {
    return pList.stream().map(PropertyObjectValue::getKey).collect(Collectors.toList());
  }

  @Test
  public void textValuesDropNullsUnlessAsked()
  {
    ContextPropertyUtil util = new ContextPropertyUtil(mContext);

    // By default the null EMPTY is dropped and the number comes back as the text "5"; passing true
    // keeps the null.
    assertEquals(Map.of("COUNT", "5"), text(util.getProjectProperties()));
    assertTrue(text(util.getProjectProperties(true)).containsKey("EMPTY"));
    // Each instance's keys come prefixed with its name, then the current instance's keys come
    // unprefixed; null values such as UNSET are left out.
    assertEquals(List.of("APP_URL", "APP_PATH", "WEB_URL", "URL", "PATH"), List.copyOf(text(util.getAllInstanceProperties()).keySet()));
    // With both flags true, only APP's prefixed keys come back, including the null UNSET.
    assertEquals(List.of("APP_URL", "APP_UNSET", "APP_PATH"), List.copyOf(text(util.getCurrentInstanceProperties(true, true)).keySet()));
    assertTrue(util.getInputs().get(0).isEncrypted());
    // The null input NO_IN is dropped, leaving only IN.
    assertEquals(1, util.getInputs().size());
  }

  @Test
  public void metadataSystemEnvironmentAndOrder()
  {
    List<EnvironmentKeyValue> all = new ContextPropertyUtil(mContext).getAllProperties();
    Map<String, String> map = text(all);

    assertEquals("demo", map.get("FD_PROJECT_NAME"));
    assertEquals("APP", map.get("FD_TARGET_GROUP_CODE"));
    // getPath is used so that the expected value carries the platform's own separator.
    assertEquals(new File("/work/w1/artifacts").getPath(), map.get("FD_ARTIFACTS_DIR"));
    // The instance's PATH hides the process's own.
    assertEquals("/opt/app", map.get("PATH"));
    assertFalse(text(new ContextPropertyUtil(mContext).getSysEnvProperties()).containsKey("PATH"));
    // Project properties come first and inputs last, and every instance key comes before the
    // metadata keys.
    assertEquals("COUNT", all.get(0).getKey());
    assertEquals("IN", all.get(all.size() - 1).getKey());
    List<String> order = List.copyOf(map.keySet());
    assertTrue(order.indexOf("WEB_URL") < order.indexOf("FD_WORKING_DIR"));
  }

  @Test
  public void objectValuesKeepRawValuesAndNulls()
  {
    ContextObjectPropertyUtil util = new ContextObjectPropertyUtil(mContext);

    // The object reader keeps the Integer 5 as it is, and keeps null values that the text reader
    // drops.
    assertEquals(5, util.getProjectProperties().get(0).getValue());
    assertEquals(List.of("COUNT", "EMPTY"), keys(util.getProjectProperties()));
    assertEquals(List.of("APP_URL", "APP_UNSET", "APP_PATH", "WEB_URL", "URL", "UNSET", "PATH"), keys(util.getAllInstanceProperties()));
    assertEquals(List.of("IN", "NO_IN"), keys(util.getInputs()));
    List<String> all = keys(util.getAllProperties());
    // Inputs come last here too, and instance keys come before metadata.
    assertEquals(List.of("IN", "NO_IN"), all.subList(all.size() - 2, all.size()));
    assertTrue(all.indexOf("PATH") < all.indexOf("FD_PROJECT_NAME"));
  }
}
