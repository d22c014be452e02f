/*
 * Writes a table's contents to an HTML file by filling in the template "export_template.html".
 * splitTemplate cuts the template at comment markers into a DETAILS block written once per model
 * row, a HEADER block inside the text before it written once per column, and a COLUMNS block
 * inside DETAILS written once per cell. Each copy has {COLUMN} replaced by an escaped header or
 * value. Columns follow the table's column model, values come from its MapTableModel, and optional
 * per-column Formats turn values into text. Failures are raised as RuntimeExceptions with messages
 * from a resource bundle named after the class.
 */
package biz.evtaro.swing.table;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.text.Format;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.table.TableColumnModel;

public class TableExportManager {
    /**
     * The bundle is loaded when the class is initialized, so a missing bundle makes that
     * initialization fail.
     */
    private static final ResourceBundle RESOURCE = ResourceBundle.getBundle(
        TableExportManager.class.getName()
    );

    /**
     * Reads the whole file into a String in chunks of 128K chars; FileReader decodes it with the
     * platform default charset.
     */
    private static final String readFileAsString(String filePath)
        throws java.io.IOException {
        StringBuffer    fileData    = new StringBuffer(1000);
        BufferedReader  reader      = new BufferedReader(new FileReader(filePath));

        char[] buf = new char[1024*128];
        int numRead = 0;

        while ( ( numRead = reader.read(buf) ) != -1) {
            String readData = String.valueOf(buf, 0, numRead);
            fileData.append(readData);
            buf = new char[1024*128];
        }

        reader.close();
        return fileData.toString();
    }

    /**
     * Escapes the five HTML special characters, e.g. "a<b" becomes "a&lt;b". This is applied to
     * headers and cell values, never to template text.
     */
    private static String escapeHtml(final String text) {
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&':  sb.append("&amp;");  break;
                case '<':  sb.append("&lt;");   break;
                case '>':  sb.append("&gt;");   break;
                case '"':  sb.append("&quot;"); break;
                case '\'': sb.append("&#39;");  break;
                default:   sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Returns three parts: the text before the BEGIN marker, the text between the markers, and the
     * text after the END marker. If the markers are absent, it returns a one-element array holding
     * src. Spaces and tabs before each marker and line breaks after it are dropped, so "A\n
     * <!--BEGIN_X-->\nB\n<!--END_X-->\nC" gives "A\n", "B\n" and "C".
     */
    private static final String[] splitTemplate(final String src, final String key ) {
        Pattern pattern = Pattern.compile(
            "^(.*?)[ \t]*<!--BEGIN_" + key + "-->[ \t]*[\r\n]*(.*?)[ \t]*<!--END_" + key + "-->[ \t]*[\r\n]*(.*)$",
            Pattern.MULTILINE + Pattern.DOTALL
            );
        Matcher m = pattern.matcher(src);

        if ( m.find( ) ) {
            return new String[] {
                src.substring( m.start(1), m.end(1) ),
                src.substring( m.start(2), m.end(2) ),
                src.substring( m.start(3), m.end(3) )
            };

        } else {
            return new String[] { src };
        }
    }

    /**
     * columnFormatMap must not be null once any exported cell holds a non-null value; an empty map
     * exports every value by its toString.
     */
    public static final void exportToHtml(
        TablePanel table,
        final String outputFile,
        final Map<String, Format> columnFormatMap
    ) {
        // This is a relative path, so the template is looked up in the current working directory.
        final String            templateFile    = "export_template.html";
        MapTableModel           tableModel      = table.getTableModel();
        String template = "";

        try {
            template = readFileAsString(templateFile);
        }
        catch (java.io.IOException e) {
            throw new RuntimeException( RESOURCE.getString( "error_template_loading" ).replace("{template}", templateFile), e );
        }

        // Without DETAILS markers, lines holds only the whole template, which then goes through
        // the header step, and no rows are written.
        String[] lines = splitTemplate( template, "DETAILS" );

        try
        {
            FileOutputStream fos = new FileOutputStream( outputFile );
            try
            {
                String[] header_lines = splitTemplate( lines[0], "HEADER" );

                // Without HEADER markers, header_lines[0] is all of lines[0] and is copied
                // unchanged.
                fos.write( header_lines[0].getBytes("utf8") );

                TableColumnModel tcm = table.getTable().getColumnModel();

                if ( header_lines.length > 1 ) {
                    for ( int i=0; i<tcm.getColumnCount(); i++ ) {
                        fos.write( header_lines[1].replace("{COLUMN}", escapeHtml(tcm.getColumn(i).getHeaderValue().toString()) ).getBytes("utf8") );
                    }

                    fos.write( header_lines[2].getBytes("utf8") );
                }

                if ( lines.length > 1 ) {
                    String[] detail_lines = splitTemplate( lines[1], "COLUMNS" );

                    // Rows are taken from the model by index, so they are written in model order.
                    for ( int i=0; i<tableModel.getRowCount(); i++ ) {
                        fos.write( detail_lines[0].getBytes("utf8") );

                        if ( detail_lines.length > 1 ) {
                            for ( int j=0; j<tcm.getColumnCount(); j++ ) {
                                // Values follow the header's view order, which differs from
                                // the model's once a column is moved.
                                int column = tcm.getColumn(j).getModelIndex();
                                String field = tableModel.getColumnId(column);
                                Object obj = tableModel.getValueAt(i, column);

                                // Formats are looked up by column id and applied before escaping,
                                // to values that are not null.
                                if (null != obj && columnFormatMap.containsKey(field)) {
                                    obj = columnFormatMap.get(field).format(obj);
                                }

                                // A null value, including a null returned by a format, is written
                                // as "&nbsp;" so the cell is not empty.
                                fos.write( detail_lines[1].replace("{COLUMN}", (null == obj ? "&nbsp;" : escapeHtml(obj.toString()))).getBytes( "utf8" ) );
                            }

                            fos.write( detail_lines[2].getBytes("utf8") );
                        }
                    }

                    // The text after END_DETAILS is written only when the DETAILS markers exist.
                    fos.write( lines[2].getBytes("utf8") );
                }
            }
            finally {
                fos.close();
            }
        }
        catch (Exception e) {
            // Any failure while writing, including an exception thrown by a Format, is wrapped
            // with the "error_saving" message and the output path.
            throw new RuntimeException( RESOURCE.getString("error_saving").replace("{file}", outputFile), e);
        }
    }

}
