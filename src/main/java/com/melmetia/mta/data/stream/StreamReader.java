package com.melmetia.mta.data.stream;

import android.content.Context;
import android.util.Log;

import com.melmetia.mta.data.exception.DataParserException;
import com.melmetia.mta.data.exception.StreamReadException;
import com.melmetia.mta.data.parser.IDataParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * StreamReader is a service that accepts a resource id and a parser and reads the file using this parser.
 * The file is read line by line and every line is split by commas before it is handed to the parser.
 */
public class StreamReader {

    /**
     * The split pattern is a regex, so a change to a character such as "." or "|" needs escaping.
     */
    private static final String DELIMITER = ",";
    private static final String DATA_PARSER_EXCEPTION_MESSAGE = "Failed to parse the line: %s";
    private static final String STREAM_READER_EXCEPTION_MESSAGE = "Failed to read the stream ID: %d. With Parser: %s";
    private static final String STREAM_CLOSE_FAILED_EXCEPTION_LOG_MESSAGE = "STREAM CLOSE FAILED";
    private Context context;

    public StreamReader(Context context) {
        this.context = context;
    }

    /**
     * @param resourceId is the stream id of the file that we would like to read.
     *                   In other words, this is the file we would like to parse.
     * @param dataParser is the parser we would like to use.
     * @param skipFirstLine if true the first line of the file will be ignored and will not be parsed
     * @param <E> is the model type that is being used by the parser.
     * @return a list of E collection which based on the user instructions.
     * @throws com.melmetia.mta.data.exception.StreamReadException in case when there was an error accessing the stream or thrown by the parser.
     */
    public <E> List<E> read(int resourceId, IDataParser<E> dataParser, boolean skipFirstLine) throws StreamReadException {

        // Declared outside the try so the finally block can close it; it stays null if
        // openRawResource throws, which close() accepts.
        InputStream inputStream = null;
        try {
            inputStream = context.getResources().openRawResource(resourceId);
            return read(inputStream, dataParser, skipFirstLine);
        } catch (Exception exception) {
            throw new StreamReadException(
                    String.format(
                            STREAM_READER_EXCEPTION_MESSAGE,
                            resourceId,
                            dataParser == null ? "[NULL]" : dataParser.getClass().getName()),
                    exception);
        } finally {
            // Runs on success and on failure, after the list is fully built.
            close(inputStream);
        }
    }

    /**
     * Read the file based on a given input stream and a parser.
     * This operation loops through the inputStream line by line and parse the content.
     *
     * @param inputStream is the stream we would like to read and parse.
     * @param parser is the parser we would like to use.
     * @param skipFirstLine if true, the first line of the file wont be parsed and will be ignored by the parser.
     * @param <E> is the model type that is being used by the parser.
     * @return a list of E collection which based on the user instructions.
     * @throws IOException in case when there was an error accessing the stream.
     * @throws DataParserException this is thrown in case when a the parser wasn't able to parse the line.
     */
    private <E> List<E> read(InputStream inputStream, IDataParser<E> parser, boolean skipFirstLine) throws IOException, DataParserException {
        List<E> result = new ArrayList<E>();
        // InputStreamReader without a charset decodes with the platform default charset.
        BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
        String line = br.readLine();

        // The first line is read and dropped. An empty stream gives null either way, so the result
        // is an empty list.
        if (skipFirstLine) line = br.readLine();

        while( line != null) {
            // One failing line aborts the whole read and no partial list is returned.
            result.add(parse(parser, line));
            line = br.readLine();
        }

        return result;
    }

    private <E> E parse(IDataParser<E> parser, String content) throws DataParserException {

        try {
           // String.split drops trailing empty fields, so "a,b,," gives two elements and an empty
           // line gives one empty string. Quoted commas are not treated specially.
           return parser.read(content.split(DELIMITER));
        } catch (Exception e) {
            // Keeps the raw line text so the failing input can be found.
            throw new DataParserException(String.format(DATA_PARSER_EXCEPTION_MESSAGE, content), e);
        }
    }

    private void close(InputStream inputStream) {
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException ioException) {
                // A close failure is only logged so it cannot replace the returned list or the
                // exception already in flight.
                Log.e("Backend", STREAM_CLOSE_FAILED_EXCEPTION_LOG_MESSAGE, ioException);
                // Cannot free the stream.
                // We should ignore this error.
            }
        }
    }

}
