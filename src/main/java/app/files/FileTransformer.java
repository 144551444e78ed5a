/*
 * Converts an input file into a result file and reports failure as FileProcessingException.
 */
package app.files;

import app.errors.FileProcessingException;
import java.io.File;

public interface FileTransformer {
	File convert(File inputFile) throws FileProcessingException;
}
