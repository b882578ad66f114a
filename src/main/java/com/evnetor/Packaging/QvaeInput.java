/*
 * Bridges outside callers to Android dialogs, document pickers, text-to-speech, FFmpeg and simple
 * HTTP transfers, and reports every result back through plain fields instead of return values.
 * setMsg(str, val) either stores str in the field that val selects or runs a small task on it.
 * StartInputStringDialog reads a request code, one of the Ac* constants, from InputEnd and builds
 * the matching dialog on the UI thread. When the dialog, picker or background thread finishes, it
 * writes InputString and related fields and sets InputEnd to -1 for a result or -2 for cancel or
 * failure. Local files live in the folder that sdPath9VAe creates under the public Download
 * directory, and picked documents are copied there before use.
 */
package com.evnetor.Packaging;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NativeActivity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.speech.tts.TextToSpeech;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.documentfile.provider.DocumentFile;

import com.arthenica.ffmpegkit.ExecuteCallback;
import com.arthenica.ffmpegkit.FFmpegKit;
import com.arthenica.ffmpegkit.Log;
import com.arthenica.ffmpegkit.LogCallback;
import com.arthenica.ffmpegkit.ReturnCode;
import com.arthenica.ffmpegkit.Session;
import com.arthenica.ffmpegkit.Statistics;
import com.arthenica.ffmpegkit.StatisticsCallback;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

public class QvaeInput extends NativeActivity implements TextToSpeech.OnInitListener {

	/**
	 * Line break for the multipart body that the upload thread writes.
	 */
	private final static String  EOL = "\r\n";
	private final static int REQUEST_READ_PHONE_STATE	= 110;
	private final static int REQUEST_ACCESS_FINE_LOCATION 	= 111;
	/**
	 * Request code passed with the storage permission request made for AcSTRTinp and AcLOCZinp.
	 */
	private final static int REQUEST_WRITE_STORAGE 		= 112;

	/**
	 * Request codes for the three picker intents; onActivityResult tells the results apart by
	 * them.
	 */
	private static final int PICK_X_FILE = 2;
	private static final int CRET_X_FILE = 3;
	private static final int PICK_X_DIR  = 4;

    /**
     * Called with the File behind a row that the user taps in the file list dialog.
     */
    public interface onFileListDialogListener {
        public void onClickFileList(File file);
    }

	/**
	 * Replaced with a new builder on each StartInputStringDialog, so the button handlers of one
	 * dialog never see another dialog's builder.
	 */
	AlertDialog.Builder	AlBuilder;

	/**
	 * Set to this by executeFfmpegCommand and StartInputStringDialog; ExitInpStrDialog
	 * dereferences it, so one of those must have run first.
	 */
	NativeActivity 	AppActivity;
	/**
	 * Second value: set through setMsg slot 2, shown in the second number field of Ac2STRinp, and
	 * read back from it on OK.
	 */
	String Input2String;
	/**
	 * "1" when setMsg slot 38 finds a matching entry in the picked tree, else "0".
	 */
	String InputUString;
	/**
	 * Main in/out value: the request's initial text on entry, and the chosen path, typed text,
	 * navigation token or error name on exit.
	 */
	String InputString;
	EditText 	EditView;
	EditText 	Edit2View;
	EditText 	Edit3;
	EditText 	Edit4;
	EditText 	Edit5;
	WebView		webView;
	LinearLayout	LayA;
	LinearLayout	LayB;
	LinearLayout	LayV;
	LinearLayout	Laya;
	LinearLayout	Layb;
	LinearLayout LayEdits;
	TextView LblA;
	TextView LblB;
	TextView LblC;
	TextView LblD;
	TextView LblE;
	TextView LblF;
    CheckBox ChkBox;

	/**
	 * Last chosen path or navigation token from the list dialog; the save dialogs use it on OK to
	 * choose the target folder.
	 */
	String		PathString;
	/**
	 * Content URI text of the last picked document whose local copy is hidden; setMsg slot 33
	 * writes back to it.
	 */
	String		PathUriString;

	String		LblTextA;
	String		LblTextB;
	String		LblTextC;
	String		LblYes;
	String		LblNo;
	String		LblCancel;
	String		LblClose;
	String		LblUPDIR;
	String		LblMKDIR;
	String		LblURL;
	String		LblORGFILE;
	String		LblDOWNLD;
	String		LblOLDVER;
	String		LblFRMFILE;
	/**
	 * Help page index, kept between 0 and 7 by the "<" and ">" buttons.
	 */
	int		helpNo;
	

	/**
	 * Result of setMsg slot 55: "" when the file is gone, else a free numbered name beside it.
	 */
	String RetDelete;
	/**
	 * 0 while an FFmpeg run started by slot 54 is pending, 1 on success, -1 on failure.
	 */
	int RetFFmpg;
	String FFmpgCmd;

    private TextToSpeech tts;
	/**
	 * 1 when slot 65 or 66 queued speech or slot 67 found the engine busy, else 0.
	 */
	int RetTTS;
	/**
	 * Output file for synthesized speech; slot 60 deletes and reselects it, slot 69 deletes the
	 * file but keeps the path.
	 */
	private String ttsPath;
	// Speech calls made before the engine's onInit wait here, and run from it.
	private volatile boolean ttsReady;
	private final ConcurrentLinkedQueue<Runnable> ttsWaiting = new ConcurrentLinkedQueue<Runnable>();

	/**
	 * "0", "1" or "2", set by AcSTRTinp; any value other than "0" makes the number fields plain
	 * text fields.
	 */
	String OutIsPC;
	/**
	 * Width, height, time and fps texts: set through setMsg slots 10 to 13, shown in the size
	 * dialog and overwritten with the edits on OK.
	 */
	String OutWidth;
	String OutHeight;
	String Out100xSec;
	String Out100xFps;
	/**
	 * "1" or "0"; mirrors the size dialog's checkbox and changes as soon as the box is clicked,
	 * not only on OK.
	 */
	String OutTrans1;

	String OutMediaPath;
	String OutCachePath;
	/**
	 * Output of AgUTF82SJIS: MsgString encoded as Shift-JIS, or the bytes of "???" when encoding
	 * fails.
	 */
	byte[] OutSJIS;
	/**
	 * Output of AgSJIS2UTF8: InpSJIS decoded from Shift-JIS, or "???" when decoding fails.
	 */
	String OutUTF8;
    
	byte[] InpSJIS;

	String ErrString;
	/**
	 * Holds the request code on entry; -1 means a result is ready, -2 cancel or error, 1 that a
	 * system picker is open, and 0 that a media scan was started.
	 */
	int InputEnd;

	String MsgString;

	/**
	 * Folders read by the list dialog: the current folder, an older storage folder directly under
	 * the storage root, and the system Download folder.
	 */
	private File fils;
	private File olds;
	private File dwls;

	/**
	 * Row labels of the list dialog; unused slots at the end are filled with "".
	 */
	String[] FileLst;

	final String FOLDER9VAe = "9VAe";
	final String FOLDERDwnl = "Download";
	/**
	 * Prefix of folder rows in the list; a click on such a row is turned back into a ":" + name
	 * token.
	 */
	final String FOLDERMark = "-> ";
	/**
	 * Subfolder that is emptied or created for AcQCTinp before the output path is returned.
	 */
	final String FOLDERTMP = "__tmp_";

	/**
	 * Base name of the local copy made by setMsg slot 37.
	 */
	final String URIIMAGETMP = "._tmpImg_";
	final boolean _is_9val = false;

	/**
	 * Picked image name as given; FileUr2Image and FileUr3Image hold its form without the "(n)"
	 * part, in lower and in upper case.
	 */
	String FileUriImage;
	String FileUr2Image;
	String FileUr3Image;
	String PathUriImage;
	String PathUriName;
	/**
	 * Target URI for setMsg slot 33; set by the create-document result or from PathUriString, and
	 * cleared after each write.
	 */
	Uri Cret_x_FileUri;
	/**
	 * Upload host text: only the part before the first CR, LF, tab, space or '#' is used, with
	 * ":8080" added.
	 */
	private String HttpUpPath;
	private String downloadPath;
	

	private int _select_count = -1;

	private onFileListDialogListener _listener;
	private boolean _is_directory_select = false;
	/**
	 * File objects behind the list rows; the click handler finds the chosen file by matching its
	 * name against the row label.
	 */
	private File[] _dialog_file_list;

	/**
	 * Request codes that a caller places in InputEnd before StartInputStringDialog; each one
	 * selects a dialog layout or a task.
	 */
	final int AcSTRinp = 1;
	final int AcTXTinp = 2;
	final int Ac2STRinp = 11;
	final int Ac4STRinp = 13;
	final int AcFLDinp = 16;
	final int AcFSVinp = 17;
	final int AcILDinp = 18;
	final int AcSLDinp = 19;
	final int AcMLDinp = 20;
	final int AcWMFinp = 21;
	final int AcWSIinp = 24;
	final int AcWSNinp = 27;
	final int AcWPTinp = 29;
	final int AcWFSinp = 40;
	final int AcTXSinp = 62;
	final int AcDEGinp = 65;
	final int AcANMinp = 69;
	final int AcANNinp = 70;
	final int AcGIFinp = 72;
	final int AcGF2inp = 73;
	final int AcQCTinp = 74;
	final int AcQC2inp = 75;
	final int AcURLinp = 83;
	final int AcSSVinp = 84;
	final int AcHLPinp = 85;
	final int AcSTRTinp = 90;
	final int AcPSTPinp = 91;
	final int AcHLPOinp = 103;
	final int AcFILEinp = 104;
	final int AcULDinp = 108;
	final int AcULOKinp = 109;
	final int AcPCTinp = 112;
	final int AcPC2inp = 113;
	final int AcFPKinp = 123;
	final int AcFP2inp = 124;
	final int AcYSNOinp = 240;
	final int AcYSOKinp = 241;
	final int AcYSNCinp = 242;
	final int AcMKDRinp = 244;
	final int AcLOCZinp = 246;
	final int AcALYSinp = 250;
	final int AcALRTinp = 252;

    public QvaeInput() {
		_listener = null;
    }

    public void setDirectorySelect(boolean is_directory){
        _is_directory_select = is_directory;
    }

    public boolean isDirectorySelect(){
        return _is_directory_select;
    }

    public void setOnFileListDialogListener(onFileListDialogListener listener){
        _listener = listener;
    }

	@Override
	public void onInit(int status) {
		// On a failed init the engine is dropped with the calls that wait for it, so the null
		// checks elsewhere skip speech and later calls create a new engine. Else they run now.
		if (status != TextToSpeech.SUCCESS) {
			tts = null;
			ttsWaiting.clear();
		}
		// The loop runs the waiting calls in order. Each one re-enters setMsg with its original
		// arguments, now sees ttsReady, and speaks or synthesizes directly instead of queueing
		// again.
		ttsReady = (tts != null);
		while (ttsReady && !ttsWaiting.isEmpty()) {
			ttsWaiting.poll().run();
		}
	}

	private void executeFfmpegCommand(String ffmpegCmd)
	{
		// The log callback runs off the UI thread and reaches the activity through this field.
		AppActivity = this;

		// Returns at once; RetFFmpg stays at the 0 that slot 54 set until the completion callback
		// stores 1 or -1.
		FFmpegKit.executeAsync(ffmpegCmd, new ExecuteCallback() {
			@Override
			public void apply(Session session) {
				ReturnCode returnCode = session.getReturnCode();
				if (returnCode.isSuccess()) {
					RetFFmpg = 1;
				}
				else {
					RetFFmpg = -1;
				}
			}
		}, new LogCallback() {
			@Override
			public void apply(Log log) {
				AppActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
					}
				});
			}
		}, new StatisticsCallback() {
			@Override
			public void apply(final Statistics statistics) {
			}
		});
	}


	/**
	 * Input for AgSJIS2UTF8; the array reference is kept, so changes the caller makes before the
	 * conversion are seen.
	 */
	public void setByte(byte[] bstr) {
	
	    InpSJIS = bstr;
	    
	}

	private void setSpeechRate() {
		if (tts != null) tts.setSpeechRate(1.0f);
	}

	/**
	 * Any nonzero val selects the lower 0.6 pitch; slots 61 and 65 pass their own number and slots
	 * 62 and 66 pass 0.
	 */
	private void setSpeechPitch(int val) {
		if (tts != null) {
			if (val != 0) {
				tts.setPitch(0.6f);
			}
			else {
				tts.setPitch(1.0f);
			}
		}
	}

	/**
	 * val selects the action: most slots store a fresh copy of str in one field, slot 33 writes a
	 * local file to a document URI, 36 to 38 match and copy picked images, 54 starts FFmpeg, 55
	 * frees a file name, 60 to 69 drive text-to-speech, and any unlisted val sets MsgString.
	 */
	public void setMsg(String str, int val)
	{
		
		switch (val) {
	    case 2:
	        Input2String	 	= new String( str );	
	    	break;
	    
	    case 7:
	    	LblYes = new String( str );	
	    	break;

	    case 8:
	    	LblNo = new String( str );	
	    	break;

	    case 9:
	    	LblCancel = new String( str );	
	    	break;

	    case 10:
	    	OutWidth = new String( str );	
	    	break;

	    case 11:
	    	OutHeight = new String( str );	
	    	break;

	    case 12:
	    	Out100xSec = new String( str );	
	    	break;

	    case 13:
	    	Out100xFps = new String( str );	
	    	break;

		case 14:
	    	OutTrans1 = new String( str );	
	    	break;

		case 15:
	    	LblTextA = new String( str );	
	    	break;

		case 16:
	    	LblTextB = new String( str );	
	    	break;

		case 17:
	    	LblTextC = new String( str );	
	    	break;

	    case 20:
	    	LblClose = new String( str );	
	    	break;

	    case 21:
	    	LblURL = new String( str );	
	    	break;

	    case 22:
	    	LblMKDIR = new String( str );	
	    	break;

	    case 23:
	    	LblUPDIR = new String( str );	
	    	break;

	    case 24:
	    	ErrString = new String( str );	
	    	break;

	    case 30:
	    	LblDOWNLD = new String( str );	
	    	break;
	    		    
	    case 31:
	    	LblOLDVER = new String( str );	
	    	break;
	    		    
	    case 32:
	    	LblFRMFILE = new String( str );	
	    	break;
	    		    
	    // Writes the scratch-folder file named str to the picked document. PathUriString, when
	    // set, takes precedence over the created URI. With no URI from either, nothing is written.
	    case 33:
        	
	    	if (PathUriString != null) {
				Cret_x_FileUri = Uri.parse(PathUriString);
			}

	    	if (Cret_x_FileUri == null) break;
	    	
	        try {
				String sdspath = sdPath9VAe() + "/" + str;
	            ContentResolver contentResolver = getContentResolver();
	            try (InputStream is = new FileInputStream(sdspath);
	            InputStream isOrg = new DataInputStream(is);
	        	
	            OutputStream os = contentResolver.openOutputStream(Cret_x_FileUri);
	            OutputStream osOrg = new DataOutputStream(os)) {
	            
	            // Copies in 4 KiB chunks until read returns -1.
	            byte[] readBytes = new byte[1024 * 4];
	            while(true) {
	                int len = isOrg.read(readBytes);
	                if(-1 == len) {
	                    break;
	                }
	                osOrg.write(readBytes, 0, len);
	            }
	            }

	            // Names starting with '.' are hidden local copies that onActivityResult made for
	            // picked documents; after the write back they are no longer needed.
	            if (str.charAt(0) == '.') {
	                File file = new File( sdspath );
					file.delete();
	            }
	            
				// Cleared on success and on failure alike, so each write needs a new pick or a new
				// slot 35 value.
				Cret_x_FileUri = null;
	        } catch (Exception e) {
	            e.printStackTrace();
				Cret_x_FileUri = null;
	        }
	        
	   	    break; 

	    case 34:
	    	LblORGFILE = new String( str );	
	    	break;

	    case 35:
	    	PathUriString = new String( str );	
	    	break;

	    // Precomputes the forms slots 37 and 38 compare with. For "Pic (2).PNG", reMoveKakko gives
	    // "Pic.PNG", so FileUr2Image is "pic.png" and FileUr3Image is "PIC.PNG".
	    case 36:
	    	FileUriImage = new String( str );	
	    	
	    	
	    	FileUr3Image = this.reMoveKakko(str).toLowerCase();
	    	FileUr2Image = new String(FileUr3Image);

	    	FileUr3Image = this.reMoveKakko(str).toUpperCase();
	    	
	    	break;

	    // Only tests whether the tree at str holds an entry matching the slot 36 names; nothing is
	    // copied.
	    case 38:
	    	PathUriImage = new String( str );	
	        InputUString = "0";
	        
	        String FileUrB = this.reMoveKakko(FileUriImage);
	        final DocumentFile documentFile = DocumentFile.fromTreeUri( getApplicationContext(), Uri.parse( PathUriImage ) );

	        if( null != documentFile ){
	        	// Each entry name is compared as case 37 does: with FileUriImage as given, with its
	        	// unsuffixed form, and with that form in lower and upper case. InputUString is "1"
	        	// on a match and "0" otherwise.
	        	for( final DocumentFile file : documentFile.listFiles() ){
	        		String strTempName = file.getName();
	                if(strTempName.equals(FileUr3Image) || strTempName.equals(FileUr2Image) || strTempName.equals(FileUriImage) || strTempName.equals(FileUrB)) {
	                	InputUString = "1";
	                    break;
	                }
	            }
	        }
	        break;

	    // Copies each matching entry of the tree at str into the scratch folder and leaves the
	    // local path in InputString. getNewFile with forDelete 1 deletes an old copy, or an old
	    // numbered copy, so the name can be reused.
	    case 37:
	    	PathUriImage = new String( str );	
	        
	        InputString = sdPath9VAe() + "/" + URIIMAGETMP;

	        
	        // FileUrB is the variable declared in case 38; all cases of a switch share one scope,
	        // so here it is only assigned.
	        FileUrB = this.reMoveKakko(FileUriImage);
	        final DocumentFile docFile = DocumentFile.fromTreeUri( getApplicationContext(), Uri.parse( PathUriImage ) );
	        if( null != docFile ){
	        	
	            for( final DocumentFile file : docFile.listFiles() ){
	        		String strTempName = file.getName();
	                if(strTempName.equals(FileUr3Image) || strTempName.equals(FileUr2Image) || strTempName.equals(FileUriImage) || strTempName.equals(FileUrB)) {
	        	        try
	        	        {
			                String RtnName = getNewFile(InputString, 1); 
			                if (RtnName != null){
								InputString = RtnName;
						    	try (InputStream is = getContentResolver().openInputStream(file.getUri());
						        InputStream isOrg = new DataInputStream(is);
							
						        DataOutputStream osOrg = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(InputString)))) {
					
						        byte[] readBytes = new byte[1024 * 4];
						        while(true) {
						            int len = isOrg.read(readBytes);
						            if(-1 == len) {
						                break;
						            }
						            osOrg.write(readBytes, 0, len);
						        }
						        }
						        // The entry named exactly as FileUriImage ends the search, so no
						        // other match replaces its copy.
						        if (strTempName.equals(FileUriImage)) break;
			                }
			    		} 
			    		catch(Exception e) 
			    		{
							e.printStackTrace();
							// A failed copy reports "Exception" in InputString and -2 in InputEnd.
							InputEnd= -2;
							InputString = "Exception";
			    		}
	                }
	            }
	        }

	        break;
   	    	
	    case 52:
	    	OutCachePath = new String( str );	
	    	break;

	    case 53:
	    	OutMediaPath = new String( str );	
	    	break;

	    // RetFFmpg is reset before the run starts, so a pending run reads 0 rather than the
	    // previous result.
	    case 54:
	    	FFmpgCmd = new String( str );	
            RetFFmpg = 0;
	        executeFfmpegCommand(FFmpgCmd);
    		break;

	    // Deletes the file at str. When it exists but cannot be deleted, RetDelete gets the first
	    // numbered name not yet taken. For "/d/a(2).svg" the "(" lies within four characters
	    // before the dot, so the number is replaced and the result is "/d/a(1).svg". With no free
	    // name up to 999, RetDelete stays "".
	    case 55:
	    	String filePathBase = str;
	    	RetDelete = "";
	    	File file = new File(filePathBase);
	    	if (file.exists() && !file.delete()) {
				int extIdx = filePathBase.lastIndexOf(".");
				int kakIdx = filePathBase.lastIndexOf("(");
				int idx = extIdx;
				if ((kakIdx > 0) && (kakIdx >= (idx - 4))) {
					idx = kakIdx;
				}
				for (int i = 1; i < 1000; i++) {
					String filePath = "";
					if (idx == -1) {
					    filePath = filePathBase + "(" + i + ")";
					}
					else {
						filePath = filePathBase.substring(0, idx) + "(" + i + ")" + filePathBase.substring(extIdx); 
					}
					if ((new File(filePath)).exists()) continue;
					RetDelete = filePath;
					break;
                }
            }
    		break;

	    case 56:
	    	HttpUpPath = new String( str );	
    		break;

    	// Called only for its side effects: the folder is created if missing, and downloadPath and
    	// PathUriName are set.
    	case 57:
	    	sdPath9VAe();
    		break;

	    // Restarts speech output: deletes the last wav, shuts down the old engine and creates a
	    // new one. ttsReady is false until onInit, so calls made meanwhile are queued.
	    case 60:
	    	String text = new String(str);
            // 前回の音声ファイルを削除
            if (ttsPath != null) {
                File tmp = new File(ttsPath);
                tmp.delete();
            }
	        ttsPath = null;
	        if (tts != null) tts.shutdown();
	        ttsReady = false;
            tts = new TextToSpeech(this, this);

	    	// Picks a wav path that can be cleared. Iteration 0 tries "__9vatalk_.wav"; if that
	    	// survives delete, the path becomes "__9vatalk_0.wav", which iteration 1 deletes and
	    	// tests, and so on.
	    	for (int i = 0; i < 1000; i++) {
                if (i == 0) {
		    		ttsPath = sdPath9VAe() + "/__9vatalk_.wav";
                }
                File chk = new File(ttsPath);
                chk.delete();
                if (chk.exists()) {
		    		ttsPath = sdPath9VAe() + "/__9vatalk_" + Integer.valueOf(i).toString() + ".wav";
		    		continue;
		    	}
	    		break;
            }
    		break;

	    // Synthesizes str into the wav at ttsPath; 61 uses the low pitch. The utterance id is the
	    // text itself, and no completion is reported here.
	    case 61:
	    case 62:
	    	if (tts == null) {
				tts = new TextToSpeech(this, this);
            }

            // 出力先がなければ生成
            if (ttsPath == null) {
    	    	for (int i = 0; i < 1000; i++) {
                    if (i == 0) {
    		    		ttsPath = sdPath9VAe() + "/__9vatalk_.wav";
                    }
                    File chk = new File(ttsPath);
                    chk.delete();
                    if (chk.exists()) {
    		    		ttsPath = sdPath9VAe() + "/__9vatalk_" + Integer.valueOf(i).toString() + ".wav";
    		    		continue;
    		    	}
    		    	break;
                }
            }

	    	text = new String(str);
            if (tts != null && text.length() > 0) {
                if (!ttsReady) {
                    // The lambda captures str and val, so the queued call repeats this exact
                    // request once onInit reports success.
                    ttsWaiting.add(() -> setMsg(str, val));
                    break;
                }
                File textFile = new File(ttsPath);
                Bundle ttsParams = new Bundle();
                ttsParams.putString(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, text);
		        setSpeechRate();
		        setSpeechPitch((val == 61)? 61 : 0);
                tts.synthesizeToFile(text, ttsParams, textFile, ttsPath);
            }
    		break;

	    // Speaks str aloud; QUEUE_ADD appends it after any speech already queued instead of
	    // cutting it off.
	    case 65:
	    case 66:
		    RetTTS = 0;
		    text = new String(str);
		    if (tts == null) {
				tts = new TextToSpeech(this, this);
			}
		    if (text.length() > 0) {
		        // RetTTS=1 only means the text was queued, or waits for the engine. Whether it is
		        // still playing is polled through case 67.
		        if (!ttsReady) {
		            ttsWaiting.add(() -> setMsg(str, val));
		            RetTTS = 1;
		            break;
		        }
		        setSpeechRate();
		        setSpeechPitch((val == 65)? 65 : 0);
		        if (tts.speak(text, TextToSpeech.QUEUE_ADD, null, "speak") == TextToSpeech.SUCCESS) {
		            RetTTS = 1;
		        }
            }
    		break;

	    // Busy check: speech that is playing, or calls still waiting for onInit, both count as
	    // busy.
	    case 67:
            RetTTS = 0;
            if (tts != null) {
                if (tts.isSpeaking() || !ttsWaiting.isEmpty()) {
                    RetTTS = 1;
                }
            }
            break;

	    case 68:
            if (tts != null) {
                  tts.stop();
                  tts.shutdown();
                  tts = null;
                  ttsReady = false;
                  ttsWaiting.clear();
            }
            break;

	    // Deletes the last synthesized file; ttsPath is kept, so the next synthesis writes to the
	    // same path.
	    case 69:
    		// 音声ファイルを削除
            if (ttsPath != null) {
                File tmp = new File(ttsPath);
                tmp.delete();
            }
            break;

	    // MsgString serves as the dialog title, as the path for MediaScanner and as the text for
	    // AgUTF82SJIS.
	    default:
	    	MsgString = new String( str );	
			break;

		}
	        
	}

	/**
	 * Dialogs bring back the system bars, so every exit path calls this to hide them again.
	 */
	void ExitInpStrDialog()
	{
		/***** Immersive Modeに戻す *****/
		AppActivity.getWindow().getDecorView().setSystemUiVisibility( View.SYSTEM_UI_FLAG_LOW_PROFILE|View.SYSTEM_UI_FLAG_HIDE_NAVIGATION|View.SYSTEM_UI_FLAG_FULLSCREEN|View.SYSTEM_UI_FLAG_IMMERSIVE|View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
	}

	/**
	 * Copies an asset into the app's private files folder, replacing any earlier copy; IOException
	 * goes to the caller.
	 */
	private void copy2Local(String fname) throws IOException {
		/* アセットからINPUTSTREAMを取得 */
		InputStream is = getResources().getAssets().open(fname);
		/* 内部ストレージへ */
		if(is != null) {
			FileOutputStream fos;
			fos = openFileOutput(fname, Context.MODE_PRIVATE);
			if(fos != null) {
				byte[] buf = new byte[4*1024];
				int size = 0;
				while(-1 != (size = is.read(buf))) {
					fos.write(buf,0,size);
				}
				fos.close();
			}
			is.close();
		}
	}

	/**
	 * The folder is FOLDER9VAe inside the public Download directory. Each call creates it when
	 * missing and refreshes downloadPath and PathUriName, so callers rely on it for these side
	 * effects too.
	 */
	private String sdPath9VAe() {
		
		// 外部ストレージパス取得 sdcardなど
		String sdpath = Environment.getExternalStorageDirectory().getPath() + "/" + Environment.DIRECTORY_DOWNLOADS + "/" + FOLDER9VAe;

		File chk = new File(sdpath);
    	downloadPath = sdpath + "/";
		
		if(!chk.exists()){
            chk.mkdirs(); 
		}

    	PathUriName = sdpath + "/";
		return sdpath;
	}

	/**
	 * ストレージ アクセス権限をチェック
	 */
	private boolean checkPermission() {

		if (Build.VERSION.SDK_INT >= 30) {  
			return Environment.isExternalStorageManager();
	    } 
		else {
	    	int ret1 = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);  
            int ret2 = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);  
            return ((ret1 == PackageManager.PERMISSION_GRANTED) && (ret2 == PackageManager.PERMISSION_GRANTED));
	    }
		
	}

	/**
	 * ストレージ アクセス権限をリクエスト
	 */
	private void requestPermission () {
		if (Build.VERSION.SDK_INT < 30) {
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2296); 
	    }
	}

    /**
     * Removes a trailing "(n)" or " (n)" before the extension: "Pic (2).PNG" becomes "Pic.PNG",
     * and "name(3)" without a dot becomes "name". A name without "(" is returned unchanged.
     */
    private  String reMoveKakko(String filePathBase)
	{
		int extIdx = filePathBase.lastIndexOf(".");
		int kakIdx = filePathBase.lastIndexOf("(");  
		int spaIdx = filePathBase.lastIndexOf(" (");  
		if ((spaIdx == (kakIdx - 1))) kakIdx = spaIdx;
		if (extIdx < kakIdx) {
			filePathBase = filePathBase.substring(0, kakIdx); 
		}
		if ((extIdx == -1) || (kakIdx == -1)) return filePathBase; 
		filePathBase = filePathBase.substring(0, kakIdx) + filePathBase.substring(extIdx);  

		return filePathBase; 
	}

	/**
	 * Returns filePathBase when it is absent or can be deleted, else the first workable numbered
	 * variant such as "/x/a(1).svg". With forDelete 0 existing variants are skipped; with 1 they
	 * are deleted and reused. The chosen name is reserved by creating an empty file, and the
	 * result is never null; "" means no name worked up to 999.
	 */
	private String getNewFile(String filePathBase, int forDelete) 
	{
    	File chk = new File(filePathBase);
    	if (! chk.exists()) return filePathBase;
        try {
	    	if (chk.delete()) return filePathBase;
	    } catch(Exception e) {
			e.printStackTrace();
		}

		int extIdx = filePathBase.lastIndexOf(".");  
		int kakIdx = filePathBase.lastIndexOf("(");  
		int spaIdx = filePathBase.lastIndexOf(" (");  
		if (spaIdx == (kakIdx - 1)) kakIdx = spaIdx;
		if (extIdx < kakIdx) {
		    filePathBase = filePathBase.substring(0, kakIdx); 
		}
	  
		for (int i = 1; i < 1000; i++) {
            String newPath = "";
			if (extIdx == -1) {
			    newPath = filePathBase + "(" + i + ")";
			}
			else {
				newPath = filePathBase.substring(0, extIdx) + "(" + i + ")" + filePathBase.substring(extIdx); 
			}
	    	File file = new File(newPath);
	    	if (file.exists()) {
				if (forDelete == 0) continue;
				try {
		    		file.delete();
 				} catch(Exception e) {
					continue;
				}
			}
			try {
				FileOutputStream fos = new FileOutputStream(newPath);
				fos.close();
				return newPath;
			} catch(Exception e) {
				e.printStackTrace();
			} 
        }

		return "";
	}

	/**
	 * Pick directory
	 */
		
	public void openDirectory(Uri uri) {
	    Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        intent.putExtra("android.provider.extra.INITIAL_URI", uri);

		InputEnd = -1; 
		Cret_x_FileUri = null;
	    startActivityForResult(intent, PICK_X_DIR);
	}

	/**
	 * Pick file
	 */
	private void openFile(Uri uri, String type) {
	    Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
	    intent.addCategory(Intent.CATEGORY_OPENABLE);
	    intent.setType(type);
        intent.putExtra("android.provider.extra.INITIAL_URI", uri);

		InputEnd = -1; 
		Cret_x_FileUri = null;
	    startActivityForResult(intent, PICK_X_FILE);
	}

	/**
	 * Create file
	 */
	private void createFile(Uri uri, String type) {
	    Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
	    intent.addCategory(Intent.CATEGORY_OPENABLE);
	    intent.setType(type);
	    intent.putExtra(Intent.EXTRA_TITLE, LblORGFILE);

		InputEnd = -1; 
		Cret_x_FileUri = null;
		intent.putExtra("android.provider.extra.INITIAL_URI", uri);
	    startActivityForResult(intent, CRET_X_FILE);
    }
	    
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
   		if (requestCode == PICK_X_FILE || requestCode == CRET_X_FILE || requestCode == PICK_X_DIR) {
         Context context = getApplicationContext();
         
         // The result data contains a URI for the document or directory that
         // the user selected.
         Uri uri = null;
         // After a picker is started the dialog code sets InputEnd to 1. A cancelled picker, or a
         // result without data, ends that wait with -2.
         if (resultCode != Activity.RESULT_OK || intent == null) { InputEnd = -2; return; }
         uri = intent.getData();
         String FlPathName = uri.getPath();

         // Kept so that setMsg slot 33 can write the saved content to the new document later.
         if (requestCode == CRET_X_FILE) {
        	this.Cret_x_FileUri = uri;
         }

         // Perform operations on the document using its URI.

         if (requestCode == PICK_X_DIR) {
             InputEnd = -1; 

		     File fpi = new File(FlPathName);
		     String dirname = fpi.getName();

		     if (dirname.equals(FOLDER9VAe)) {
            	InputString = sdPath9VAe() + "/";
		     }
		     else {
            	InputString = sdPath9VAe() + "/" + dirname + "/";
                
                int FlPathIndex = FlPathName.indexOf(FOLDERDwnl);
                int InputIndex = InputString.indexOf(FOLDERDwnl);
                
                if ((FlPathIndex >= 0) && (InputIndex >= 0)) { // システム・ダウンロードからの取得ディレクトリ
					InputString = InputString.substring(0, InputIndex) + FlPathName.substring(FlPathIndex) + "/";
				}
		     }

			 // Persists the grant, so the URI stays usable after the app restarts.
			 getContentResolver().takePersistableUriPermission(uri,
					 Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            // Below API 33, a folder that can be listed as plain files keeps its path form.
            // Otherwise a tree with entries is returned as "." + tree URI + "/".
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
				File[] files = new File(InputString).listFiles();
				if (files != null) {
					for (File file : files) {
						if (! file.canRead()) {
							file.setReadable(true);
						}
					}
					return;
				}
			}
			
            DocumentFile documentFile = DocumentFile.fromTreeUri(context, uri);
            if (documentFile != null) {
            	DocumentFile[] files = documentFile.listFiles();
            	if (files.length > 0) {
                	InputString = "." + uri.toString() + "/";
            	}
            }
			return;
         }
         
         // File names come from the path for file URIs and from DISPLAY_NAME for content URIs;
         // getName drops any folder part.
         String filePath = null;
         String fileName = null;
         if ("file".equals(uri.getScheme())) {
             filePath = uri.getPath();
             File fileTmp = new File(filePath);
             fileName = fileTmp.getName(); 
         }
         else if ("content".equals(uri.getScheme())) {
             String[] columns = { MediaStore.MediaColumns.DISPLAY_NAME };
     
             ContentResolver contentResolver = context.getContentResolver();
             Cursor cursor = contentResolver.query(uri, columns, null, null, null);
             if (cursor != null) {
                 if (cursor.moveToFirst()) {
                     fileName = cursor.getString(0);
                     if (fileName != null) {
                         fileName = new File(fileName).getName();
                     }
                 }
                 cursor.close();
             }
         }

		 // The picked document is copied into the scratch folder. These document types get a
		 // leading '.', so the copy is hidden, PathUriString keeps the source URI, and setMsg slot
		 // 33 can write back and delete the copy.
		 InputString = sdPath9VAe() + "/" + fileName;

		 if ((fileName.endsWith(".svg")) || (fileName.endsWith(".SVG"))
			   	  || (fileName.endsWith(".eva")) || (fileName.endsWith(".EVA"))
				  || (fileName.endsWith(".one")) || (fileName.endsWith(".ONE"))
				  || (fileName.endsWith(".onep")) || (fileName.endsWith(".ONEP"))) {
			 InputString = sdPath9VAe() + "/." + fileName;
		 }

	     try {
	         // forDelete 0 skips existing numbered names, so an older copy that cannot be deleted
	         // is left alone.
	         String RtnName = getNewFile(InputString, 0); 
	         if (RtnName != null) {
				 InputString = RtnName;
			 }
			 
			 // Only an opened document is copied; a created one leaves just the empty file that
			 // getNewFile reserved.
			 if (requestCode == PICK_X_FILE) {
		         if (RtnName != null) {
				     try (InputStream is = context.getContentResolver().openInputStream(uri);
					 InputStream isOrg = new DataInputStream(is);
					 DataOutputStream osOrg = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(InputString)))) {
			
					 byte[] readBytes = new byte[1024 * 4];
					 while(true) {
						 int len = isOrg.read(readBytes);
						 if(-1 == len) {
							 break;
						 }
						 osOrg.write(readBytes, 0, len);
					 }
					 }
				 }
	     	 }

			 PathString = InputString;
			 if (PathString.contains("/.")) {
				PathUriString = uri.toString(); 
			 }
		
			 // Set only after the copy and the URI bookkeeping, so a waiting caller sees the final
			 // InputString.
			 InputEnd = -1; 
			 getContentResolver().takePersistableUriPermission(uri,
					 Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
	      } 
	      catch (Exception e) {
		     e.printStackTrace();
			 InputEnd= -2;
			 InputString = "Exception";
	      }
	   }
	}
	    
   	/**
   	 * Sets the initial value; StartInputStringDialog itself overwrites InputString with its
   	 * argument.
   	 */
   	public void SetInputStringDialog(String str) {
    		InputString	 	= str;
    	}


	/**
	 * str is taken as the initial InputString, and InputEnd must already hold the request code.
	 * Apart from the three utility commands below, the work runs later on the UI thread and the
	 * results arrive through the fields.
	 */
	public void StartInputStringDialog(String str) {

		AppActivity = this;
		InputString = str;

       	// Adds the file at MsgString to the media index; InputEnd 0 marks this case as done.
       	if (str.equals("MediaScanner")) {
       		MediaScannerConnection.scanFile(AppActivity, new String[]{MsgString}, null, null);
       		InputEnd= 0;
       		return;
        }

       	// The conversion commands finish at once and leave InputEnd unchanged.
       	if (str.equals("AgSJIS2UTF8") || str.equals("AgSJIS2-UTF8")) {
			try{    
				OutUTF8 = new String(InpSJIS, "Shift-JIS");
			}catch(Exception e){  
				OutUTF8 = "???";    
			}  
       		return;
        }

       	if (str.equals("AgUTF82SJIS")) {
			try{
				OutSJIS = MsgString.getBytes("Shift-JIS");
			}catch(Exception e){
				OutSJIS = "???".getBytes();
			}
  
       		return;
        }

		// Everything below runs on the UI thread after this method has returned.
		runOnUiThread(new Runnable() {
           	public void run() {  
        		AlBuilder = new AlertDialog.Builder(AppActivity);
				if (AlBuilder == null) {
					InputEnd = -2;
					return;
				}
        
        		AlBuilder.setTitle(MsgString);
        		AlBuilder.setCancelable(false);
    
        		// Cleared so that the default OK handler reads Edit2View only when this dialog
        		// created it.
        		Edit2View = null;
        		_dialog_file_list = null;

				String baseDir = sdPath9VAe();
				String positiveLabel = "";

				// ファイル一覧の表示設定
				int is_dir_view = 0;
				int is_file_view = 0;
				int dwnl_mode = 0;		// 0: 表示なし, 1: 表示予定, 2: 表示済み
				boolean is_list_view = true;

				// Decides whether a file list is shown and which sections it has.
				switch (InputEnd) {
				// MsgString "SNDi23a" selects an audio picker and any other text an image picker.
				case AcFPKinp:
					if (MsgString.equals("SNDi23a")) {
						openFile(null, "audio/*");
					}
					else {
						openFile(null, "image/*");
					}
					// Setting 1 after openFile overrides the -1 it stored; onActivityResult later
					// sets -1 or -2.
					InputEnd = 1;
					return;

				// Save dialogs list folders and offer a new-folder row; when MsgString equals the
				// fixed label string in the code, the folder picker opens instead.
				case AcFSVinp:
				case AcSSVinp:
					is_dir_view = 1;
					is_file_view = 1;
					dwnl_mode = 0;
					if (MsgString.equals("連番フォルダ")) {
						openDirectory(null);
						InputEnd = 1;
						return;
					}
					break;

				case AcILDinp:
					dwnl_mode = 1;
					if (MsgString.equals("連番フォルダ")) {
						openDirectory(null);
						InputEnd = 1;
						return;
					}
					break;

				case AcFLDinp:
				case AcSLDinp:
				case AcMLDinp:
				case AcWMFinp:
					dwnl_mode = 1;
					break;

				default:
					is_list_view = false;
					break;
				}

				// Picks from an earlier dialog are cleared so that a save cannot reuse them.
				if (is_list_view) {
            		PathString = null;
            		PathUriString = null;

					boolean chkDialogType = false;

            		try {
						String pdir = sdPath9VAe();
						String dwnlPath = null;
						int filec;

						try {
         	    			// A non-empty InputString is read as a navigation token. ":/" lists
         	    			// the system Download folder; ":Pics" lists the Pics subfolder of the
         	    			// scratch folder and sets PathString to ":Pics". Then InputString
         	    			// takes Input2String and one extra row is reserved.
         	    			if (InputString.length() > 0 ) {
         						if (InputString.length() > 0 ) {
         							if (InputString.substring(0,2).equals(":/")) {
	         	    					dwnlPath = Environment.getExternalStorageDirectory().getPath() + "/" + Environment.DIRECTORY_DOWNLOADS;
	         	    					dwnlPath = (dwnlPath == null)? Environment.getExternalStorageDirectory().getPath() + "/Download" : dwnlPath;
	         	    					pdir = dwnlPath;
               							MsgString = "/Download";
                						PathString = "/";
		           					} 
         							else if (InputString.substring(0,1).equals(":")) {
	         	    					pdir = sdPath9VAe() + "/" + InputString.substring(1, InputString.length());
	         	    					MsgString = "/9VAe/" + InputString.substring(1, InputString.length()) + "/";
                						PathString = ":" + InputString.substring(1, InputString.length());
		           					} 
	         					}
         				
	            				AlBuilder.setTitle(MsgString);
	            				InputString = Input2String; 
	            				is_file_view = 1; 
                      		}
        	       		
        		        	fils = new File(pdir);
               				// A folder that cannot be listed throws here, and the catch counts it
               				// as empty.
               				filec = fils.listFiles().length;
						}
						catch (Exception e) {
							e.printStackTrace();
							filec = 0;
						}

						// 旧バージョンの保存先
						String oldsPath = Environment.getExternalStorageDirectory().getPath() + "/" + FOLDER9VAe;
			            int oldc = 0;
						int use_olds = 0;
						if ((oldsPath != null) && (is_dir_view == 0)) {
							olds = new File(oldsPath);
                   			if (olds.exists()) {
	               				oldc = olds.listFiles().length;
        	       			}
							if (oldc > 0) use_olds = 1;
						}

          				dwnlPath = Environment.getExternalStorageDirectory().getPath() + "/" + Environment.DIRECTORY_DOWNLOADS;
          				dwnlPath = (dwnlPath == null)? Environment.getExternalStorageDirectory().getPath() + "/Download" : dwnlPath;

						if (!pdir.equals(baseDir)) {
							oldc = 0;
							use_olds = 0;
						}

						// Three layouts: current folder plus Download plus the old folder, current
						// plus the old folder, or the current folder alone. Each FileLst size adds
						// the label rows. Example: 3 files, 2 in Download, with dwnl_mode 1 and
						// is_file_view 1 gives 1+3+2+1+0+0+1 = 8 rows.
						try {
							_dialog_file_list = null;
							if (dwnlPath != null) {
								int dwnc = 0;
	                   			if (!pdir.equals(dwnlPath) && (dwnl_mode > 0)) {
	                   				dwls = new File(dwnlPath);
    	                			dwnc = dwls.listFiles().length;
								}
                            
	                    		if (dwnc > 0) {
									_dialog_file_list = new File[filec + dwnc + oldc];

                    				FileLst = new String[dwnl_mode + filec + dwnc + is_file_view + oldc + use_olds + 1];
                        		
            	           			if (filec > 0) System.arraycopy(fils.listFiles(), 0, _dialog_file_list, 0, filec);
        	                		System.arraycopy(dwls.listFiles(), 0, _dialog_file_list, filec, dwnc);
        	                		if (oldc > 0) System.arraycopy(olds.listFiles(), 0, _dialog_file_list, filec + dwnc, oldc);
        	                	}
           	    				else if (oldc > 0) {
									_dialog_file_list = new File[filec + oldc];

                    				FileLst = new String[filec + is_file_view + oldc + use_olds + 1];
                        		
            	           			if (filec > 0) System.arraycopy(fils.listFiles(), 0, _dialog_file_list, 0, filec);
            	           			System.arraycopy(olds.listFiles(), 0, _dialog_file_list, filec, oldc);
           	    				}
           	    				else {
           	    					// With no extra section there is no Download header, so
           	    					// dwnl_mode returns to 0.
           	    					_dialog_file_list = new File(pdir).listFiles();
           	    					FileLst = new String[filec + is_file_view + is_dir_view + 2];
									dwnl_mode = 0;
           	    				}
							}
						}
						catch (Exception e) {
							e.printStackTrace();
						}

			      		// Row 0 always opens the system picker. Inside a subfolder or Download,
			      		// MsgString starts with "/", row 1 goes up and no folders are listed; at
			      		// the top level, folders inside the scratch folder are listed after an
			      		// optional new-folder row.
			      		if (_dialog_file_list != null) {
               				FileLst[0] = LblFRMFILE;
	    	      			int jj;
							boolean is_updir;
		            		if (MsgString.substring(0,1).equals("/")) {
		            			FileLst[1] = LblUPDIR;
								is_updir = true;
								jj = 2;
               				}          	
        	        		else {
								jj = 1;
								if (is_dir_view == 1) {
		            				FileLst[jj] = LblMKDIR;
									jj++;
								}
	
        	                	for (File file : _dialog_file_list) {
									if (file.isDirectory() == false) continue;
									if (file.exists() == false) continue;
									if (file.getPath().indexOf(oldsPath) >= 0) continue;

									if (file.getPath().indexOf("9VAe/") >= 0) {
									    String TpStr = FOLDERMark + file.getName() + "/";
									    FileLst[jj] = TpStr;
										jj++;
									}
        	                	}
								is_updir = false;
        	    			}
        	    		
                    		for (File file : _dialog_file_list) {
	                			if (file.isDirectory() == true) continue;
		                		
		                		// Extension filter by request. AcFLDinp drops the three
		                		// working-copy suffixes that AcSTRTinp looks for, accepts wmf, and
		                		// for other names falls through to the save filter. Requests not
		                		// listed here accept any file.
		                		switch (InputEnd) {
		                		case AcFLDinp:
			                		if (file.getPath().endsWith("_編集中.eva")) continue;
			                		if (file.getPath().endsWith("_autosave.eva")) continue;
			                		if (file.getPath().endsWith("_とちゅう.eva")) continue;
		                			if (file.getPath().endsWith(".wmf")) break;
		                			if (file.getPath().endsWith(".WMF")) break;
									// .wmf 以外は .eva などと同じ扱い
		                		case AcFSVinp:
		                		case AcSSVinp:
			                		if (file.getPath().endsWith(".eva")) break; 			                		
			                		if (file.getPath().endsWith(".EVA")) break; 			                		
			                		if (file.getPath().endsWith(".svg")) break; 			                		
			                		if (file.getPath().endsWith(".SVG")) break; 			                		
			                		if (file.getPath().endsWith(".ONEP")) break; 			                		
			                		if (file.getPath().endsWith(".onep")) break; 			                		
			                		if (file.getPath().endsWith(".ONEP.TXT")) break; 			                		
			                		if (file.getPath().endsWith(".onep.txt")) break; 			                		
		                			continue;

		                		case AcSLDinp:
		                		case AcMLDinp:
			                		if (file.getPath().endsWith(".wave")) break; 			                		
		                			if (file.getPath().endsWith(".wav")) break;
		                			if (file.getPath().endsWith(".mp3")) break;
		                			if (file.getPath().endsWith(".WAVE")) break; 			                		
		                			if (file.getPath().endsWith(".WAV")) break;
		                			if (file.getPath().endsWith(".MP3")) break;
		                			continue;

		                		case AcWMFinp:
		                			if (file.getPath().endsWith(".wmf")) break;
			                		if (file.getPath().endsWith(".svg")) break; 			                		
		                			if (file.getPath().endsWith(".WMF")) break;
			                		if (file.getPath().endsWith(".SVG")) break; 			                		
		                			continue;

		                		case AcILDinp:
		                			if (file.getPath().endsWith(".jpeg")) break;
		                			if (file.getPath().endsWith(".jpg")) break;
		                			if (file.getPath().endsWith(".png")) break;
		                			if (file.getPath().endsWith(".bmp")) break;
		                			if (file.getPath().endsWith(".JPEG")) break;
		                			if (file.getPath().endsWith(".JPG")) break;
		                			if (file.getPath().endsWith(".PNG")) break;
		                			if (file.getPath().endsWith(".BMP")) break;
		                			continue;

								default:
									break;
		                		}
                                
		                		String fileName = file.getName();
                                // Set once a file passes the filter; when none does, the title
                                // below shows ErrString.
                                chkDialogType = true;
                                
		                		// Files outside the scratch folder come from Download: a single
		                		// LblDOWNLD header goes before the first of them, and in a
		                		// subfolder view they are skipped.
		                		if ((pdir.equals(dwnlPath) == false) && (file.getPath().indexOf(FOLDER9VAe) < 0)) { // システム・ダウンロード先
									if (is_updir) continue;
        			            	if ((dwnl_mode == 1) 
										&& (file.getParent().startsWith(dwnlPath))) {     // システムダウンロード先の表示
				        	        	FileLst[jj] = LblDOWNLD;
										jj++;
										dwnl_mode = 2;
                	        		}
        		        	    }

						   		// Likewise, a single LblOLDVER header goes before the first file
						   		// from the older location.
						   		if ((use_olds == 1) && (file.getPath().indexOf(oldsPath) >= 0)) { // 旧バージョンの表示
        				        	FileLst[jj] = LblOLDVER;
									jj++;
									use_olds = 2;
								}

                                FileLst[jj] = fileName;
								jj++;
        	            	}

							// A top-level folder view without a Download section gets a Download
							// row at the end for navigation.
							if ((dwnl_mode == 0) && (is_dir_view == 1) && (is_updir == false)) {
								if (MsgString.substring(0,1).equals("/") == false) {
	                                FileLst[jj] = LblDOWNLD;
									jj++;
								}
							}

							// Rows left over by the size estimate are padded so that no label is
							// null.
							while (jj < FileLst.length) {
                        		FileLst[jj] = "";
								jj++;
							}

                			// Rows are matched by name, so the header above the tapped row tells
                			// which folder it is in. For rows [LblFRMFILE, a.eva, LblDOWNLD,
                			// b.eva], tapping row 3 gives section 1, and b.eva is matched only
                			// outside the scratch folder.
                			AlBuilder.setItems(FileLst, new DialogInterface.OnClickListener() {
                				public void onClick(DialogInterface dialog, int which) {
									int section = 0;	// 1: ダウンロード先, 2: 旧バージョン

                    				for(int kk = 0; kk < which; kk++) {
 										if (FileLst[kk].equals(LblDOWNLD)) section = 1;
										if (FileLst[kk].equals(LblOLDVER)) section = 2;
                    				}

									// The request code is saved before InputEnd becomes -2; -2
									// remains when the tapped row, such as a "" pad, matches
									// nothing.
									int cret_flg = InputEnd;
										
									InputEnd= -2;

									if (FileLst[which].equals(LblMKDIR)) {
										// Navigation returns tokens rather than paths: "::mkdir"
										// asks for a new folder, ":..updir" goes up one level,
										// ":/" browses the system Download folder, and ":" + name
										// enters a subfolder.
										InputString = "::mkdir";
										InputEnd= -1; 
									} else if (FileLst[which].equals(LblUPDIR)) {
										InputString = ":..updir";
										InputEnd= -1; 
									} else if (FileLst[which].equals(LblDOWNLD)) {
										InputString = ":/";
										InputEnd= -1; 
									} else if (FileLst[which].equals(LblFRMFILE)) {
										if ((cret_flg == AcFSVinp) || (cret_flg == AcSSVinp)) {
											createFile(null, "image/svg+xml");
										}
										else if ((cret_flg == AcSLDinp) || (cret_flg == AcMLDinp)) {
											openFile(null, "audio/*");
										}
										else {
											openFile(null, "image/*");
										}
										InputEnd= 1; 
                        			}
									else {
										// A folder row yields ":" + name, which the next list
										// dialog reads as a token; a file row yields the absolute
										// path of the file from the right section.
										for (File ff : _dialog_file_list) {
											if (ff.isDirectory()) {
												InputString = FOLDERMark + ff.getName() + "/";
												if (!FileLst[which].equals(InputString)) continue;
                                                InputString = ":" + ff.getName();
											}
											else {
												if (!FileLst[which].equals(ff.getName())) continue;
												if ((section == 1) && (ff.getPath().indexOf(FOLDER9VAe) >= 0)) continue;
												// Section 2 accepts only files under a FOLDER9VAe
												// path that is not the copy inside Download.
												if ((section == 2)
														&& ((ff.getPath().indexOf(FOLDER9VAe) < 0)
															|| (ff.getPath().indexOf(FOLDERDwnl + "/" + FOLDER9VAe) >= 0))) continue;
                                              	InputString = ff.getAbsolutePath();
											}
											PathString = InputString;
											InputEnd= -1; 
											if (_listener != null) _listener.onClickFileList(ff);
											break;
							    		}
									}
										
									ExitInpStrDialog();
			                	}
        	        		});
        	        	}
					}
					catch (SecurityException e) {
						e.printStackTrace();
					}
					catch (Exception e) {
						e.printStackTrace();
					}

					switch (InputEnd) {
					case AcFLDinp:
					case AcILDinp:
					case AcSLDinp:
					case AcMLDinp:
					case AcWMFinp:
						if (chkDialogType == false) {
							AlBuilder.setTitle(ErrString);
						}
						break;
					default:
						break;
					}
				}

				// Builds the text and number fields for edit dialogs; EditView starts with
				// InputString.
				switch (InputEnd) {
	            case AcSTRinp:
	            case AcTXTinp:
	            case Ac2STRinp:
				case AcFSVinp:
				case AcWSIinp:
	            case AcWSNinp:
	            case AcWPTinp:
	            case AcWFSinp:
	            case AcTXSinp:
	            case AcDEGinp:
	            case AcANMinp:
	            case AcANNinp:
				case AcURLinp:
				case AcSSVinp:
	            case AcMKDRinp:

    	        	EditView = new EditText(AppActivity);
	                EditView.setHint("");
        	        EditView.setText(InputString, TextView.BufferType.NORMAL);

   	            	switch (InputEnd) {
		            // Two signed number fields side by side hold InputString and Input2String;
		            // when OutIsPC is not "0" they take plain text.
		            case Ac2STRinp:

            	    	LayEdits = new LinearLayout(AppActivity);
		      	        LayEdits.setOrientation(LinearLayout.HORIZONTAL);

        	        	Edit2View = new EditText(AppActivity);
	                	Edit2View.setHint("");
        	        	Edit2View.setText(Input2String, TextView.BufferType.NORMAL);

						EditView.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
						Edit2View.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);

	                	EditView.setWidth(220);
	                	Edit2View.setWidth(220);
	                    	
						if (OutIsPC.equals("0") == false) {
							EditView.setInputType(InputType.TYPE_CLASS_TEXT);
							Edit2View.setInputType(InputType.TYPE_CLASS_TEXT);
						} 

	                    LayEdits.addView(EditView);
	                    LayEdits.addView(Edit2View);

           		    	AlBuilder.setView(LayEdits);
                    	break; 

					case AcWPTinp:
                		if (OutIsPC.equals("0") == false) {
                			EditView.setInputType(InputType.TYPE_CLASS_TEXT);
                		}
                		else {
	                		EditView.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
							// Unsigned decimal digits: no sign, but a decimal point is allowed.
							EditView.setKeyListener(DigitsKeyListener.getInstance(false, true));
						}	

           		    	AlBuilder.setView(EditView);
 						break;

                	case AcTXTinp:
					case AcTXSinp:

						EditView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);

           		    	AlBuilder.setView(EditView);
                		break;

					case AcDEGinp:

                		EditView.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);

           		    	AlBuilder.setView(EditView);
                		break;

					default:

                		EditView.setInputType(InputType.TYPE_CLASS_TEXT);

           		    	AlBuilder.setView(EditView);
                		break;
                	}

                	break;

				// Size and timing dialog: label A, width x height, label B, time, fps and
				// checkbox, label C, then the name field.
				case AcGF2inp:
				case AcQCTinp:
				case AcPCTinp:

					LayA = new LinearLayout(AppActivity);
					LayA.setOrientation(LinearLayout.HORIZONTAL);
					LayB = new LinearLayout(AppActivity);
					LayB.setOrientation(LinearLayout.HORIZONTAL);
					LayV = new LinearLayout(AppActivity);
					LayV.setOrientation(LinearLayout.VERTICAL);

					EditView = new EditText(AppActivity);
					EditView.setHint("");
					EditView.setInputType(InputType.TYPE_CLASS_TEXT);

					Edit2View = new EditText(AppActivity);
					Edit2View.setHint("");
					Edit2View.setInputType(InputType.TYPE_CLASS_NUMBER);
					Edit2View.setWidth(220);

					Edit3 = new EditText(AppActivity);
					Edit3.setHint("");
					Edit3.setInputType(InputType.TYPE_CLASS_NUMBER);
					Edit3.setWidth(220);

					Edit4 = new EditText(AppActivity);
					Edit4.setHint("");
					Edit4.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
					// For AcPCTinp both timing fields start at zero width; the time field is
					// widened again below.
					Edit4.setWidth(((InputEnd != AcGF2inp) && (InputEnd != AcQCTinp))? 0 : 200);

					Edit5 = new EditText(AppActivity);
					Edit5.setHint("");
					Edit5.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
					Edit5.setWidth(((InputEnd != AcGF2inp) && (InputEnd != AcQCTinp))? 0 : 200);

					if (OutIsPC.equals("0") == false) {
						Edit2View.setInputType(InputType.TYPE_CLASS_TEXT);
						Edit3.setInputType(InputType.TYPE_CLASS_TEXT);
						Edit4.setInputType(InputType.TYPE_CLASS_TEXT);
						Edit5.setInputType(InputType.TYPE_CLASS_TEXT);
					}

					EditView.setText(InputString, TextView.BufferType.NORMAL);
					Edit2View.setText(OutWidth, TextView.BufferType.NORMAL);
					Edit3.setText(OutHeight, TextView.BufferType.NORMAL);

					// For AcPCTinp the time field holds free text from Out100xSec and the fps
					// field is hidden.
					if ((InputEnd != AcGF2inp) && (InputEnd != AcQCTinp) && (InputEnd != 0)) {
						Edit4.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
						Edit4.setWidth(300);
						Edit4.setText(Out100xSec, TextView.BufferType.NORMAL);
						Edit5.setVisibility(View.INVISIBLE);
					}
					else {
						if (InputEnd == 0) {
							Edit4.setWidth(200);
							Edit5.setWidth(200);
							ExitInpStrDialog();
							InputEnd = -2;
							return;
						}
						// A missing or negative time is shown as "???".
						if ((Out100xSec != null) && !Out100xSec.startsWith("-")) {
							Edit4.setText(Out100xSec, TextView.BufferType.NORMAL);
						}
						else {
							Edit4.setText("???", TextView.BufferType.NORMAL);
						}
						Edit5.setText(Out100xFps, TextView.BufferType.NORMAL);
					}

					ChkBox = new CheckBox(AppActivity);
					ChkBox.setChecked(!OutTrans1.equals("0"));
					ChkBox.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							CheckBox box = (CheckBox) v;
							OutTrans1 = box.isChecked() ? "1" : "0";
						}
					});
					// The checkbox is hidden for AcQCTinp, though OutTrans1 is still shown in it.
					if ((InputEnd == AcQCTinp) || (InputEnd == 0)) {
						ChkBox.setVisibility(View.INVISIBLE);
					}

					LblA = new TextView(AppActivity);
					LblA.setText(LblTextA);
					LblB = new TextView(AppActivity);
					LblB.setText(LblTextB);
					LblC = new TextView(AppActivity);
					LblC.setText(LblTextC);
					LblD = new TextView(AppActivity);
					LblD.setText(" x ");
					LblE = new TextView(AppActivity);
					LblE.setText("   ");
					LblF = new TextView(AppActivity);
					LblE.setText("   ");

					LayA.addView(Edit2View);
					LayA.addView(LblD);
					LayA.addView(Edit3);
					LayB.addView(Edit4);
					LayB.addView(LblE);
					LayB.addView(Edit5);
					LayB.addView(LblF);
					LayB.addView(ChkBox);
					LayV.addView(LblA);
					LayV.addView(LayA);
					LayV.addView(LblB);
					LayV.addView(LayB);
					LayV.addView(LblC);
					LayV.addView(EditView);

					AlBuilder.setView(LayV);
					break;

	            // When the scratch folder already holds any regular file, no help is shown:
	            // InputString gets the folder path with '/', InputEnd gets -2, and the method
	            // returns.
	            case AcHLPOinp:
    
					boolean softdir_ok = false;

		            try {
		    			String pathName = sdPath9VAe();
	    	    		_dialog_file_list = new File(pathName).listFiles();
			    		if (_dialog_file_list != null) {
			    			for (File file : _dialog_file_list) {
								if (file.isDirectory() == false) {
					    			InputString = pathName + "/";
									softdir_ok = true;
									break;
								}
							}	
						}	
		    		}
		    		catch (SecurityException e) {
					    e.printStackTrace();
			    	}
					catch (Exception e) {
					    e.printStackTrace();
			    	}

					if (softdir_ok == true) {	
						InputEnd= -2;
						return;
            		}

					// Otherwise the case falls through to AcHLPinp with a fixed title.
					AlBuilder.setTitle("9VAe > Help");
		    	
				case AcHLPinp:
  					webView = new WebView(AppActivity);

					if (webView == null) {
						InputEnd= -2;
						return;
					}

	            	// Returning false keeps links followed inside this view.
	            	webView.setWebViewClient(new WebViewClient(){
		            	@Override
		            	public boolean shouldOverrideUrlLoading(WebView view, String url){
			            	return false;
		            	}
	            	});
       	    		webView.loadUrl(LblURL + "_intro.html");

       	    		helpNo = 0;

   		            WebSettings webSettings = webView.getSettings();
   		            webSettings.setJavaScriptEnabled(true);
   		            webSettings.setAllowFileAccess(true);
   		            webSettings.setBuiltInZoomControls(true);
   		            WebView.setWebContentsDebuggingEnabled(false);

           		    AlBuilder.setView(webView);
					break;

	            // Start-up request: records the device type in OutIsPC, copies the bundled assets
	            // into private storage, and asks for storage access. AcLOCZinp also copies two
	            // string files and ends with -2 without any dialog.
	            case AcSTRTinp:
	            case AcLOCZinp:

                PackageManager manager = getApplicationContext().getPackageManager();
                    
                if (Build.BRAND.equals("Windows")) {
                	OutIsPC = "2";
                }
                else if( manager.hasSystemFeature( "android.hardware.type.pc" )) {
                	OutIsPC = "1";
                }
                else {
                	OutIsPC = "0";
                }

                try {
					if (AcLOCZinp == InputEnd) {
						copy2Local("Localizable_fr.strings");
						copy2Local("Localizable_zh.strings");
					}
	    			copy2Local("00wara.evd");
	    			copy2Local("01nakinosuke.evd");
	    			copy2Local("02komatta.evd");
	    			copy2Local("03animeko.evd");
	    			copy2Local("04waraparts.evd");
	    			copy2Local("05munch.evd");
	    			copy2Local("06transform.evd");
	    			copy2Local("07remix.evd");
	    			copy2Local("08fightcrab.evd");
	    			copy2Local("remix.png");
	    			copy2Local("guitar-f.wav");
	    			
	    			copy2Local("stamp.evd");
	    			copy2Local("stamp_eng.evd");
                }catch (Exception e) {
                    e.printStackTrace();
                }

 		        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
    	                                                REQUEST_WRITE_STORAGE);
            	if (checkPermission() == false) {
                	requestPermission();
            	}

				if (AcLOCZinp == InputEnd) {
					InputEnd= -2;
					return;
				}

				// Looks for a file with one of the three working-copy suffixes; when found, its
				// path goes to InputString and its name into the title between LblTextA and
				// LblTextB, and a Yes/No dialog follows. When none is found, InputEnd becomes -2.
				boolean autosave_found = false;

	            try {
					String pathName = sdPath9VAe();
					_dialog_file_list = new File(pathName).listFiles();
					if (_dialog_file_list != null) {
						for(File file : _dialog_file_list){
							if (file.isDirectory() == false) {
								if ((file.getPath().endsWith("_編集中.eva")
										|| file.getPath().endsWith("_autosave.eva")
										|| file.getPath().endsWith("_とちゅう.eva"))) {
									InputString = file.getAbsolutePath();
					
									String varStr = LblTextA + file.getName() + LblTextB;
									AlBuilder.setTitle(varStr);
									autosave_found = true;
                        			break;
                        		}	
                        	}
                        }
                	}
        		}
        		catch (SecurityException e) {
					e.printStackTrace();
        		}
        		catch (Exception e) {
					e.printStackTrace();
           		}
				if (autosave_found == false) {
					InputEnd= -2;
					return;
				}
				break;

	            // AcULDinp sends the file at InputString; AcULOKinp sends an empty part named
	            // "_\n". Without HttpUpPath the switch ends early and the later steps still run.
	            case AcULDinp:
					if (HttpUpPath == null) break;
	            case AcULOKinp:
       	    		
        			if (HttpUpPath == null) break;

	               	new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								String  twoHyphens = "--";

                                // "X rest" becomes "X:8080"; the limit of 2 keeps anything after
                                // the first separator out of the host.
                                String[] wk = (HttpUpPath).split("[\r\n\t #]", 2);
								String ipName	 	=  wk[0] + ":8080";
								
     	    					URL url = new URL(ipName);
                            	HttpURLConnection con = (HttpURLConnection) url.openConnection();
								// A random boundary will not occur inside the file bytes.
								String  boundary =  UUID.randomUUID().toString();
        				
								con.setDoOutput(true);
								con.setRequestMethod("POST");
								con.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

								String upFiName = "_\n";

								if (InputEnd == AcULDinp) {
									upFiName = InputString;
                                }

    	    					// One-second connect and read timeouts keep a missing host from
    	    					// holding the thread long.
    	    					con.setConnectTimeout(1000);
								con.setReadTimeout(1000);

                                try (OutputStream stream = con.getOutputStream();) {
								
									// Multipart part header; the file bytes follow in 128-byte
									// chunks, then the closing boundary.
									String param =
										twoHyphens + boundary + EOL +
										"Content-Disposition: form-data; name=\"file\"; filename=\"" + upFiName + "\"" + EOL +
										"Content-Type: application/octet-stream" + EOL +
										"" + EOL ;
        			
									stream.write(param.getBytes(StandardCharsets.UTF_8));
          
									byte[] readBytes = new byte[128];
									if (InputEnd == AcULDinp) {
				            	    	FileInputStream  upfis = new FileInputStream(upFiName);
								        while(true) {
								            int len = upfis.read(readBytes);
											if(-1 == len) {
				               					break;
          			       					}
                                            stream.write(readBytes, 0, len);
                                        }	
                                        upfis.close();
									}
					        
					    	    	param =
          								EOL +
          								twoHyphens + boundary + twoHyphens + EOL;
        			
									stream.write(param.getBytes(StandardCharsets.UTF_8));
          
									stream.flush();
									stream.close();
                                       
        		        			InputStream stream2 = con.getInputStream();

									BufferedReader br = new BufferedReader(new InputStreamReader(stream2, StandardCharsets.UTF_8));
									StringBuffer sb   = new StringBuffer();
									
									while (true){
										String line  = br.readLine();
										if(line == null) break;
										sb.append(line + "\n");
									}

									stream2.close();
				
									System.err.println(con.getResponseMessage());

									// The result is "#" + HTTP status + ":" + response body, with
									// each line ending in "\n". It is in place before InputEnd tells
									// the polling caller that the upload has ended.
									InputString = "#" + con.getResponseCode() + ":" + sb.toString() ;

									InputEnd = -2;
		
								} finally {
									con.disconnect();
								}
        			        }
        			        catch(FileNotFoundException e) {
								// On failure InputString names the exception type instead of a "#"
								// status, and InputEnd is still -2, so only InputString tells
								// failure from success.
								e.printStackTrace();
								InputString = "FileNotFoundException";
								InputEnd= -2;
						    } 
					    	catch(ProtocolException e) {
								e.printStackTrace();
								InputString = "ProtocolException";
								InputEnd= -2;
					    	} 
					    	catch(MalformedURLException e) {
								e.printStackTrace();
								InputString = "MalformedURLException";
								InputEnd= -2;
					    	} 
							catch(IOException e) {
								e.printStackTrace();
								InputString = "IOException";
								InputEnd= -2;
                    		} 
							catch(Exception e) {
								e.printStackTrace();
								InputString = "Exception";
								InputEnd= -2;
							}
						}    
        			}).start();

					// The dialog step ends here while the upload thread is still running.
					ExitInpStrDialog();
					return;

				default:
					break;
	            }

				// Adds the buttons; list dialogs get only Cancel, since tapping a row gives the
				// result.
				switch (InputEnd) {
				case AcFLDinp:
				case AcILDinp:
				case AcSLDinp:
				case AcMLDinp:
				case AcWMFinp:
					break;

				case AcHLPinp:
				case AcHLPOinp:

		    		// The null listeners are replaced after show(), so "<" and ">" page through
		    		// help without closing the dialog.
		    		AlBuilder.setPositiveButton("<",  null);
		    		AlBuilder.setNeutralButton(">", null);
     	    		AlBuilder.setNegativeButton(LblClose, new DialogInterface.OnClickListener() {
                		public void onClick(DialogInterface dialog, int which) {
          	            	InputEnd= -2;	
	                    	ExitInpStrDialog();
    	            	}
        	    	});

                	AlertDialog alertDialog0 = AlBuilder.show();

                	Button btn0 = alertDialog0.getButton(AlertDialog.BUTTON_POSITIVE);
                	btn0.setOnClickListener(new View.OnClickListener() {
                    	@Override
                    	public void onClick(View v) {
        	                helpNo--;
        	                if (helpNo < 0) { helpNo = 0; }

       	    				// Page 0 is the intro, page 7 the menu, and the others "/scl0N.html";
       	    				// from 0, ">" loads LblURL + "/scl01.html".
       	    				if (helpNo == 0) {
       	    	    			webView.loadUrl(LblURL + "_intro.html");
                        	}
                        	else if (helpNo == 7) {
       	    	    			webView.loadUrl(LblURL + "/scl0mnu.html");
                       	    }
                       	    else {
       	    					webView.loadUrl(LblURL + "/scl0" + helpNo + ".html");
                       	    }
                    	}
                	});    

                	Button btn1 = alertDialog0.getButton(AlertDialog.BUTTON_NEUTRAL);
                	btn1.setOnClickListener(new View.OnClickListener() {
                    	@Override
                    	public void onClick(View v) {
        	                helpNo++;
        	                if (helpNo > 7) { helpNo = 7; }

        	                if (helpNo == 7) {
       	    					webView.loadUrl(LblURL + "/scl0mnu.html");
                       	    }
                       	    else {
       	    					webView.loadUrl(LblURL + "/scl0" + helpNo + ".html");
                        	}
                    	}
                	});    
                	// Return skips the Cancel button added at the end; Close is the only exit.
                	return;

				// Yes/No family. Yes prefixes InputString with "Y" except for AcSTRTinp. No gives
				// -2 for AcSTRTinp, "1" for AcALYSinp and "0" otherwise. The buttons read InputEnd
				// when clicked, and it still holds the request code then.
				case AcSTRTinp:
				case AcYSNOinp:
				case AcYSOKinp:
				case AcYSNCinp:
				case AcALYSinp:
				case AcALRTinp:

					String negativeLabel = "";

					// Alert requests get only one "OK" button, wired as the negative button.
					if ((InputEnd == AcALYSinp) || (InputEnd == AcALRTinp)) {
						negativeLabel = "  OK  ";
					}
					else {
						if (InputEnd == AcYSNCinp) {
     	    				// The neutral button answers "-1", so Yes, No and Cancel can be told
     	    				// apart.
     	    				AlBuilder.setNeutralButton(LblNo, new DialogInterface.OnClickListener() {
                				public void onClick(DialogInterface dialog, int which) {
          							InputString = "-1";	
									InputEnd= -1;
									ExitInpStrDialog();
                				}
            				});
							positiveLabel = LblYes;
							negativeLabel = LblCancel;
						}
						if ((InputEnd == AcSTRTinp) || (InputEnd == AcYSNOinp)) {
							positiveLabel = LblYes;
							negativeLabel = LblNo;
						}
						if (InputEnd == AcYSOKinp) {
							negativeLabel = LblCancel;
							positiveLabel = "  OK  ";
						}

        				AlBuilder.setPositiveButton(positiveLabel,  new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								if (InputEnd != AcSTRTinp) {
									InputString = "Y" + InputString;
								}
								InputEnd= -1;
								ExitInpStrDialog();
							}
						});
					}

            		AlBuilder.setNegativeButton(negativeLabel, new DialogInterface.OnClickListener() {
                		public void onClick(DialogInterface dialog, int which) {
	            			if (InputEnd == AcSTRTinp) {
								InputEnd= -2;
                    		}	
	            			else if (InputEnd == AcALYSinp) {
                                InputEnd= -1;
          						InputString = "1";	
                    		}	
	            			else {
	            				InputEnd= -1;			
          						InputString = "0";	
                    		}	
							ExitInpStrDialog();
                		}
            		});

	                AlBuilder.show();
                    return;

				default:

					// An empty AcTXSinp text hides the field and leaves only Cancel.
					if ((AcTXSinp == InputEnd) && (EditView.getText().toString().length() == 0)) {
						EditView.setVisibility(View.INVISIBLE);
						break;
					}

               		AlBuilder.setPositiveButton("  OK  ",  new DialogInterface.OnClickListener() {
                		public void onClick(DialogInterface dialog, int which) {
                		
                			// The request code is copied because the branches below overwrite
                			// InputEnd.
                			int inputEnd = InputEnd; 
                		
                			switch (inputEnd) {
							// Creates the typed folder under the scratch folder; the ":" + name
							// result is a token that opens it in the next list dialog. An empty
							// name returns "".
							case AcMKDRinp: {

	            				String mkDir = sdPath9VAe();

	                			InputString = EditView.getText().toString();	
                			
                    			if (InputString.length() > 0 ) {
									String newDir = mkDir + "/" + InputString;
                		    		File flsWrt = new File(newDir);
								
				            		if (flsWrt.exists() == false) {
			            				flsWrt.mkdirs();
               				  		}
               
									// 相対ディレクトリの設定
									InputString = ":" + InputString;
	                      		}
								InputEnd= -1;
								ExitInpStrDialog();

								return;
							}

							// Download runs on a new thread. ExitInpStrDialog runs at once, and
							// InputEnd keeps the request code until the thread stores -1 or -2.
							case AcURLinp:
								new Thread(new Runnable() {
									@Override
									public void run() {
										HttpURLConnection con = null;
										try {
											InputString = EditView.getText().toString();
											URL url = new URL(EditView.getText().toString());
											con = (HttpURLConnection) url.openConnection();
											con.setReadTimeout(5000);
											con.setConnectTimeout(5000);
											con.setAllowUserInteraction(false);
											con.setInstanceFollowRedirects(true);
											con.setRequestMethod("GET");
											con.connect();

											// A non-200 reply throws, and the catch reports it as
											// "Exception".
											if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
												throw new Exception();
											}

											String saveDir = sdPath9VAe();
											String urlFile = url.getFile();
											// 同名ファイルがあれば番号を付ける
											for (int i = 0; i <= 999; i++) {
												String saveName = urlFile.substring(urlFile.lastIndexOf('/') + 1, urlFile.length());
												if (i == 0) {
													InputString = saveDir + "/" + saveName;
												}
												else {
													InputString = saveDir + "/" + String.valueOf(i) + saveName;
												}
												if (!new File(InputString).exists()) {
													break;
												}
											}

											try (DataInputStream isOrg = new DataInputStream(con.getInputStream());
											DataOutputStream osOrg = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(InputString)))) {

											byte[] readBytes = new byte[1024 * 4];
											while(true) {
												int len = isOrg.read(readBytes);
												if(-1 == len) {
													break;
												}
												osOrg.write(readBytes, 0, len);
											}
											}

											InputEnd = -1;
										}
										catch(FileNotFoundException e) {
											e.printStackTrace();
											InputString = "FileNotFoundException";
											InputEnd= -2;
										}
										catch(ProtocolException e) {
											e.printStackTrace();
											InputString = "ProtocolException";
											InputEnd= -2;
										}
										catch(MalformedURLException e) {
											e.printStackTrace();
											InputString = "MalformedURLException";
											InputEnd= -2;
										}
										catch(IOException e) {
											e.printStackTrace();
											InputString = "IOException";
											InputEnd= -2;
										}
										catch(Exception e) {
											e.printStackTrace();
											InputString = "Exception";
											InputEnd= -2;
										}
										finally {
											if (con != null) con.disconnect();
										}
									}
								}).start();
								ExitInpStrDialog();
								return;

							// Reads back the four size fields, then goes on to build the output
							// path below.
							case AcGF2inp:
							case AcQCTinp:
							case AcPCTinp:
	                			OutWidth = Edit2View.getText().toString();
            					OutHeight = Edit3.getText().toString();
	                			Out100xSec = Edit4.getText().toString();
	                			Out100xFps = Edit5.getText().toString();
								break;

							// Save dialogs read nothing here; the typed name is added below.
							case AcFSVinp:
							case AcSSVinp:
								break;

							default:
								if (Edit2View != null) {
									Input2String = Edit2View.getText().toString();
								}
								InputString = EditView.getText().toString();
								InputEnd= -1;
								ExitInpStrDialog();
								return;
							}
								
					    	// PathString ":Pics" targets the Pics subfolder, created when missing;
					    	// a PathString starting with "/" targets the system Download folder.
					    	String setDir = sdPath9VAe();
							
							if ((PathString != null) && ((InputEnd == AcFSVinp) || (InputEnd == AcSSVinp))) {
					    		if (PathString.substring(0,1).equals(":")) {
									setDir = setDir + "/" + PathString.substring(1, PathString.length());
								}
							}	

				        	File file = new File(setDir);
				            if(!file.exists()){
               					file.mkdirs();
               				}

							if ((PathString != null) && ((InputEnd == AcFSVinp) || (InputEnd == AcSSVinp))) {
								if (PathString.substring(0,1).equals("/")) {
									setDir = Environment.getExternalStorageDirectory().getPath() + "/" + Environment.DIRECTORY_DOWNLOADS;
		        				}
							}	

						    // The temporary subfolder is emptied of files, or created, before the
						    // output path is returned.
						    if (InputEnd == AcQCTinp)
						    {		
		    			        File tmpFolder = new File(setDir + "/" + FOLDERTMP);

						 		if(tmpFolder.exists() ){
						 			// フォルダ内のファイルを削除
						 			File[] files = tmpFolder.listFiles();
			
						 			for(int i = 0; i < files.length; i++ ){
										files[i].delete();
                                    }
						        }
						    	if(!tmpFolder.exists() ){
						 			// なければ作る
			            			tmpFolder.mkdirs();
						 		}
						    }	

							// For example, PathString ":Pics" and the name "a.svg" give the
							// scratch folder followed by "/Pics/a.svg".
							InputString = setDir + "/" + EditView.getText().toString();
							InputEnd= -1;
							ExitInpStrDialog();
                		}
            		});
    	    		break;
				}

     	    	// Cancel for every dialog that reaches this point ends with -2.
     	    	AlBuilder.setNegativeButton(LblCancel, new DialogInterface.OnClickListener() {
                	public void onClick(DialogInterface dialog, int which) {
						InputEnd= -2;
						ExitInpStrDialog();
                	}
            	});

	        	AlBuilder.show();
            }
        });
    }

}
