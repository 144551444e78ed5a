package app.errors;

// A picked media file could not be turned into the file to upload
public class FileProcessingException extends Exception {
}
