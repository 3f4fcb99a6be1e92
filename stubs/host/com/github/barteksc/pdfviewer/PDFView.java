// Stand-in for the PDF viewer view (no renderer): load() opens the file it is given and shows
// its name and page count as text.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PDFView extends TextView {

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    public class Configurator {
        private final File file;

        private Configurator(File file) {
            this.file = file;
        }

        public void load() {
            try {
                String pdf = new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
                // Counts page objects in the raw bytes, where [^s] skips the /Type /Pages tree
                // node; the real library parses and renders pages instead.
                Matcher pages = Pattern.compile("/Type\\s*/Page[^s]").matcher(pdf);
                int count = 0;
                while (pages.find()) count++;
                setText(file.getName() + " (" + count + (count == 1 ? " page)" : " pages)"));
            } catch (IOException e) {
                setText("Cannot open " + file.getName());
            }
        }
    }
}
