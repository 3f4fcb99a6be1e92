/*
 * Opens the setup guide PDF from the plugin's PDF directory in a dialog that can only be closed
 * with its "Close" button. The layout is inflated through the plugin context, while the dialog is
 * built on the second context. The PDF view loads the file before the dialog is shown.
 */
package com.galdetix.android.tntplugin.ui.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import com.galdetix.android.tntplugin.plugin.R;
import com.galdetix.android.tntplugin.utils.TNTPluginUtils;

import java.io.File;

public class ShowSetupGuideDialogUtil {

    public static void showSetupPDF (Context plugin, Context preference){
        
        View pdfView = LayoutInflater.from(plugin).inflate(R.layout.pdf_view, null);

        View mainContainer = pdfView.findViewById(R.id.pdf_container);
        com.github.barteksc.pdfviewer.PDFView pdf = (com.github.barteksc.pdfviewer.PDFView) pdfView.findViewById(R.id.pdfView);
        
        // The file name is fixed, so only a file with exactly this name in the PDF directory is
        // shown.
        File pdfFile = new File(TNTPluginUtils.getPDFDir(), "TNT_SystemSetupGuide_06AUG2024.pdf"); 
        pdf.fromFile(pdfFile).load(); 
            
        AlertDialog pdfAlertDialog = new AlertDialog.Builder(preference).create();
        pdfAlertDialog.setTitle("Setup Guide");
        pdfAlertDialog.setView(mainContainer); 
        // Back presses and outside taps do not close the guide; only "Close" does.
        pdfAlertDialog.setCancelable(false); 
        pdfAlertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Close", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                
                dialog.dismiss();
            }
        });
        
        pdfAlertDialog.show(); 
    }
}
