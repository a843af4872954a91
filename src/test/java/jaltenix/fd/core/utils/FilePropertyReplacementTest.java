/*
 * Checks FilePropertyReplacement, which rewrites ${{NAME}} tokens in a file using the context's
 * properties: project HOST and URL, APP's instance SCHEMA, and metadata such as FD_PROJECT_NAME.
 * URL itself holds tokens, so a ${{URL}} in a file is expected to come out fully resolved. The
 * tests also check that an unknown name fails and leaves the file as it was, and that a UTF-16LE
 * byte order mark and a missing final line feed survive.
 */
package jaltenix.fd.core.utils;

import static jaltenix.fd.core.ContextFixture.newContext;
import static jaltenix.fd.core.ContextFixture.read;
import static jaltenix.fd.core.ContextFixture.value;
import static jaltenix.fd.core.ContextFixture.write;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import jaltenix.fd.core.PropertyValue;
import jaltenix.fd.core.workflow.WorkflowExecutionContext;
import jaltenix.ff.common.core.exceptions.FlexCheckedException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FilePropertyReplacementTest
{
  @Rule
  public TemporaryFolder mFolder = new TemporaryFolder();

  private WorkflowExecutionContext mContext;

  @Before
  public void fillContext()
  {
    mContext = newContext(WorkflowExecutionContext.DEPLOY, mFolder.getRoot());
    Map<String, PropertyValue> project = mContext.getProperties().getPropertyMap();
    project.put("HOST", value("db.local"));
    project.put("URL", value("jdbc://${{HOST}}/${{SCHEMA}}"));
    mContext.getProperties().getInstancePropertyMap().put("APP", Map.of("SCHEMA", value("sales")));
  }

  private void replaceAll(File pFile) throws FlexCheckedException
  {
    new FilePropertyReplacement(mContext, pFile.getPath()).replaceAll();
  }

  @Test
  public void replacesTokensFromContextProperties() throws Exception
  {
    // "{{x}}" without a dollar sign and a lone unclosed "${{" are plain text and must come through
    // unchanged.
    File file = write(mFolder.newFile("app.properties"), "url=${{URL}}\nschema=${{SCHEMA}} of ${{FD_PROJECT_NAME}}\ntext={{x}} ${{\n");

    replaceAll(file);

    // Each "\n" in the input is expected back as the platform's line separator.
    String nl = System.lineSeparator();
    assertEquals("url=jdbc://db.local/sales" + nl + "schema=sales of demo" + nl + "text={{x}} ${{" + nl, read(file));
  }

  @Test
  public void unknownNameIsRefusedAndFileKept() throws Exception
  {
    File file = write(mFolder.newFile("bad.properties"), "a=${{HOST}}\nb={{x}} ${{NOWHERE}}\n");
    try
    {
      replaceAll(file);
      fail();
    }
    catch (FlexCheckedException e)
    {
      // The cause's message names the unknown token in parentheses.
      assertTrue(e.getCause().getMessage(), e.getCause().getMessage().contains("(NOWHERE)"));
    }
    // After the failure the file is unchanged, still with its "\n" line ends, so nothing is
    // written back.
    assertEquals("a=${{HOST}}\nb={{x}} ${{NOWHERE}}\n", read(file));
  }

  @Test
  public void byteOrderMarkAndMissingFinalLineFeedAreKept() throws Exception
  {
    File file = mFolder.newFile("utf16.txt");
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    // FF FE is the UTF-16 little-endian byte order mark.
    bytes.write(new byte[] { (byte) 0xFF, (byte) 0xFE });
    bytes.write("host=${{HOST}}".getBytes(StandardCharsets.UTF_16LE));
    Files.write(file.toPath(), bytes.toByteArray());

    replaceAll(file);

    bytes.reset();
    bytes.write(new byte[] { (byte) 0xFF, (byte) 0xFE });
    bytes.write("host=db.local".getBytes(StandardCharsets.UTF_16LE));
    // The output keeps the mark and the encoding, and no line separator is added at the end.
    assertArrayEquals(bytes.toByteArray(), Files.readAllBytes(file.toPath()));
  }
}
