/*
 * Rewrites one file in place, replacing ${{name}} tokens line by line through the inherited
 * replace. replaceAll first checks whether the file ends in a line feed. It then reads the file in
 * the charset given by any byte order mark, or UTF-8 when there is none. The replaced lines and
 * that mark go to a sibling temporary file, and finally the input is deleted and the temporary
 * file is renamed over it.
 */
package jaltenix.fd.core.utils;

import jaltenix.fd.core.FlexDeployConstants;
import jaltenix.fd.core.workflow.WorkflowExecutionContext;
import jaltenix.ff.common.core.exceptions.FlexCheckedException;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.commons.io.ByteOrderMark;
import org.apache.commons.io.input.BOMInputStream;

public class FilePropertyReplacement extends AbstractPropertyReplacement {

    //
    // Instance Members
    //

    private static final String TEMP_FILE_EXT   = ".tmp.repl";

    private File    mInputFile  = null;
    private File    mTempFile   = null;

    //
    // Constructors
    //

    public FilePropertyReplacement(WorkflowExecutionContext pWorkflowExecutionContext, String pFileName) {
        this(new PropertyReplacementContext(pWorkflowExecutionContext), pFileName);
    }

    /**
     * The temporary file is derived from the input's absolute path, so both lie in the same
     * directory.
     */
    public FilePropertyReplacement(PropertyReplacementContext pPropertyReplacementContext, File pFile) {
        super(pPropertyReplacementContext);

        this.mInputFile     = pFile;
        this.mTempFile      = new File(this.mInputFile.getAbsolutePath().concat(TEMP_FILE_EXT));

        return;
    }

    /**
     * Surrounding whitespace in the name is trimmed before the File is built.
     */
    public FilePropertyReplacement(PropertyReplacementContext pPropertyReplacementContext, String pFileName) {
        this(pPropertyReplacementContext, new File(pFileName.trim()));
    }

    //
    // Instance methods
    //

    private boolean endsWithLineFeed()
            throws FlexCheckedException {

        // Reports whether the file's last byte other than trailing zeros is 10, the line feed, so
        // that a little-endian UTF-16 or UTF-32 line feed counts too; an empty file gives false.
        // Any failure, including a missing file, is wrapped in FlexCheckedException, and the file
        // is closed either way.
        RandomAccessFile file  = null;

        try {

            file = new RandomAccessFile(this.mInputFile, "r");
            if (file.length() <= 0) {
                return false;
            }

            long position = file.length() - 1;
            file.seek(position);
            int lastChar = file.read();
            while (lastChar == 0 && position > 0) {
                file.seek(--position);
                lastChar = file.read();
            }
            int linefeed = 10; // line feed
            if (linefeed != lastChar) {
                return false;
            }

            return true;

        }
        catch (Exception ex) {
            throw new FlexCheckedException("Unexpected exception during file read", ex);
        }
        finally {
            FlexCommonUtils.close(file);
        }

    }

    /**
     * Throws FlexCheckedException if reading, writing or a token lookup fails, or if the temporary
     * file cannot replace the input.
     */
    public void replaceAll()
            throws FlexCheckedException {

        boolean                         endsWithLF  = this.endsWithLineFeed();
        String                          charsetName = null;
        ByteOrderMark                   bom         = null;
        Charset                         charset     = null;
        String                          line        = null;
        String                          replLine    = null;

        try (BOMInputStream bis = new BOMInputStream(Files.newInputStream(this.mInputFile.toPath()),
                ByteOrderMark.UTF_8, ByteOrderMark.UTF_16BE, ByteOrderMark.UTF_16LE,
                ByteOrderMark.UTF_32BE, ByteOrderMark.UTF_32LE)) {

            charsetName = bis.getBOMCharsetName();
            bom         = bis.getBOM();
            // BOMInputStream strips a recognised mark from the stream, and the same charset is
            // used for writing, so a UTF-16 file stays UTF-16.
            charset     = (charsetName != null) ? Charset.forName(charsetName) : StandardCharsets.UTF_8;

            try (InputStreamReader isr = new InputStreamReader(bis, charset);
                    BufferedReader bfr = new BufferedReader(isr)) {

                try (FileOutputStream fos = new FileOutputStream(this.mTempFile);
                        OutputStreamWriter osw = new OutputStreamWriter(fos, charset);
                        BufferedWriter bfw = new BufferedWriter(osw)) {

                    boolean firstLine = true;
                    line = bfr.readLine();
                    while (line != null) {

                        replLine = this.replace(line);

                        // Lines are joined with LINE_SEPARATOR, so the original line endings are
                        // replaced by that constant.
                        if (!firstLine) {
                            bfw.write(FlexDeployConstants.LINE_SEPARATOR);
                        } else {
                            // The mark is written straight to the byte stream before the first
                            // line. This only lands first because the buffered writer holds
                            // nothing yet at this point. A file with no lines gets no mark.
                            if (bom != null) {
                                fos.write(bom.getBytes());
                            }
                        }
                        firstLine = false;

                        bfw.write(replLine);
                        line = bfr.readLine();
                    }

                    // readLine drops the final terminator, so it is restored only when the input's
                    // last byte was a line feed.
                    if (endsWithLF) {
                        bfw.write(FlexDeployConstants.LINE_SEPARATOR);
                    }

                    bfw.flush();

                }
                catch (IOException tempWriteException) {
                    throw new FlexCheckedException("Failed to open temporary output file[" + this.mTempFile + "]", tempWriteException);
                }

            }

        }
        catch (IOException inputReadException) {
            throw new FlexCheckedException("Failed to open input replacement file[" + this.mInputFile + "]", inputReadException);
        }
        catch (Exception ex) {
            throw new FlexCheckedException("Unexpected exception", ex);
        }

        if (!this.saveReplacedFile()) {
            throw new FlexCheckedException("Error deleting the input file [" + this.mInputFile + "] and moving the temporary file with replacements into its place.");
        }
        return;
    }

    /**
     * The rename is tried only after the delete succeeds; the result is false if either step
     * fails.
     */
    private boolean saveReplacedFile() {
        return this.mInputFile.delete()
            && this.mTempFile.renameTo(this.mInputFile);
    }
}
