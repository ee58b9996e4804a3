/*
 * Hosts an editor page loaded from the app's assets in a WebView, and exposes a bridge object to
 * it under the name "Android". Bridge calls arrive off the UI thread, so each dialog, list and
 * picker is posted with runOnUiThread. Results go back through static fields: searchreplace and
 * onActivityResult write JavascriptInt.html64 and then set done. The page's saved html is read
 * into JavascriptInt.html at start and written back by storeOldText. Menu lists and speech results
 * act on the page by running JavaScript through evaluateJavascript.
 */
package never.slave.again.xls;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MainActivity extends Activity
{
	/** Handed to the page by getWhereToPost; nothing in the app posts to it */
	static final String WHERE_TO_POST = "https://post.example/";
	/** Set on the UI thread when a dialog or picker has answered; the bridge thread polls it */
	static volatile boolean done = false;
	/**
	 * Shown by openDocPicker before its picker starts; nothing in this class dismisses it, so it
	 * is static where other code can reach it.
	 */
	static ProgressDialog progress;
	/** Where storeOldText keeps the page's html between starts */
	static File oldText;
	/**
	 * Request codes that onActivityResult uses to choose its path: SPEECH goes into the page,
	 * PICK_IMAGE becomes a data URI, and PICK_TEXT becomes UTF-8 text.
	 */
	static final int PICK_TEXT = 1;
	static final int PICK_IMAGE = 2;
	static final int SPEECH = 3;
	WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Must be set before storeOldText runs, because that method writes through this path.
		oldText = new File(getFilesDir(), "oldText.html");
		try
		{
			// On first start there is no file, so JavascriptInt.html keeps its current value; a
			// failed read is only logged.
			if(oldText.exists())
				JavascriptInt.html = new String(Files.readAllBytes(oldText.toPath()), StandardCharsets.UTF_8);
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
		webView = findViewById(R.id.webView2);
		// Needed both for the page to call the bridge and for the evaluateJavascript calls below
		// to run.
		webView.getSettings().setJavaScriptEnabled(true);
		JavascriptInt bridge = new JavascriptInt(this);
		bridge.activity = this;
		// "Android" is the global that the menu scripts call, as in "Android.saveAsDoc(...)"; it
		// is added before loadUrl so the page sees it from its first load.
		webView.addJavascriptInterface(bridge, "Android");
		webView.loadUrl("file:///android_asset/index.html");
	}

	/** Keep the page's html for the next start */
	static void storeOldText()
	{
		try
		{
			Files.write(oldText.toPath(), JavascriptInt.html.getBytes(StandardCharsets.UTF_8));
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
	}

	void colorPicker()
	{
		// Bridge methods run on a background thread, and dialogs must be created on the UI thread.
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				new RainbowPickerDialog(MainActivity.this).show();
			}
		});
	}

	/** OK leaves in html64 the text with the search text replaced literally; Cancel leaves it as it is */
	void searchreplace(final String txt)
	{
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				final Dialog dialog = new Dialog(MainActivity.this);
				dialog.setTitle("Search & replace");
				dialog.setContentView(R.layout.dialog_main);
				// Back and outside taps cannot close the dialog, so it can only be closed by a
				// button, and each button sets done.
				dialog.setCancelable(false);
				View.OnClickListener close = new View.OnClickListener()
				{
					public void onClick(View v)
					{
						String search = ((EditText) dialog.findViewById(R.id.whatseacrh)).getText().toString();
						String with = ((EditText) dialog.findViewById(R.id.replacewith)).getText().toString();
						// A ticked box means match case (flags 0). Unticked adds UNICODE_CASE so
						// that non-ASCII letters also fold.
						int flags = ((CheckBox) dialog.findViewById(R.id.checkboxCase)).isChecked() ? 0 : Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE;
						// Quoting makes both sides literal: searching "c.t" matches only "c.t",
						// and replacing with "$0" inserts "$0" rather than the match. An empty
						// search writes nothing.
						if(v.getId() == R.id.ok && search.length() > 0)
							JavascriptInt.html64 = Pattern.compile(Pattern.quote(search), flags).matcher(txt).replaceAll(Matcher.quoteReplacement(with));
						done = true;
						dialog.dismiss();
					}
				};
				// One listener serves both buttons and uses v.getId to tell them apart.
				dialog.findViewById(R.id.ok).setOnClickListener(close);
				dialog.findViewById(R.id.cancel).setOnClickListener(close);
				dialog.show();
			}
		});
	}

	/** Ask for a file name and save html64 as html or doc */
	void showDialogNameFile(final boolean html)
	{
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				final EditText name = new EditText(MainActivity.this);
				// Pre-filled with the last name used, which the static field keeps between saves.
				name.setText(SaveManagerFile.chooseFileName);
				new AlertDialog.Builder(MainActivity.this).setTitle("File name").setView(name).setNegativeButton("Cancel", null).setPositiveButton("OK", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						// Stored before the empty check, so an empty name also clears the
						// remembered one.
						SaveManagerFile.chooseFileName = name.getText().toString();
						String message = "A file name is needed";
						try
						{
							if(SaveManagerFile.chooseFileName.length() > 0)
								message = "Saved " + SaveManagerFile.save(MainActivity.this, html ? ".html" : ".doc");
						}
						catch(IOException e)
						{
							message = e.toString();
						}
						Toast.makeText(MainActivity.this, message, Toast.LENGTH_LONG).show();
					}
				}).show();
			}
		});
	}

	/** Start a picker on the UI thread; onActivityResult answers it */
	void pick(final Intent intent, final int request)
	{
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				try
				{
					// Runs on the UI thread; the answer comes later through onActivityResult with
					// this request code.
					startActivityForResult(intent, request);
				}
				catch(ActivityNotFoundException e)
				{
					Toast.makeText(MainActivity.this, "No app can do this", Toast.LENGTH_LONG).show();
					// Fakes a cancelled answer so that a waiting bridge call still gets html64 ""
					// and done; for SPEECH the call only returns.
					onActivityResult(request, RESULT_CANCELED, null);
				}
			}
		});
	}

	void openFileManagerWord()
	{
		pick(new Intent(Intent.ACTION_GET_CONTENT).setType("application/msword").putExtra(Intent.EXTRA_LOCAL_ONLY, true), PICK_TEXT);
	}

	void openFileManagerWordDoc()
	{
		pick(new Intent(Intent.ACTION_OPEN_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE).setType("application/msword"), PICK_TEXT);
	}

	void openFileManagerWordRemote()
	{
		// Accepts any type and allows remote providers; the result is still read as UTF-8 text.
		pick(new Intent(Intent.ACTION_GET_CONTENT).setType("*/*").putExtra(Intent.EXTRA_LOCAL_ONLY, false), PICK_TEXT);
	}

	void openFileManagerHtml()
	{
		pick(new Intent(Intent.ACTION_GET_CONTENT).setType("text/html"), PICK_TEXT);
	}

	void openDocPicker()
	{
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				// Posted before pick's runnable, so the UI thread shows the progress dialog before
				// it starts the picker.
				progress = ProgressDialog.show(MainActivity.this, null, "Loading...");
			}
		});
		pick(new Intent(Intent.ACTION_GET_CONTENT).setType("text/*"), PICK_TEXT);
	}

	void openImagePicker()
	{
		pick(new Intent(Intent.ACTION_PICK).setType("image/*"), PICK_IMAGE);
	}

	void openFileManager()
	{
		pick(new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("image/*"), PICK_IMAGE);
	}

	void showFileChooser()
	{
		pick(Intent.createChooser(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), "Choose file"), PICK_IMAGE);
	}

	void showMic()
	{
		pick(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH).putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM), SPEECH);
	}

	/** Picked text or image into html64 ("" when cancelled), then done; a recognised phrase into the page */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Treats a cancel the same as an answer with no data.
		if(resultCode != RESULT_OK)
			data = null;
		if(requestCode == SPEECH)
		{
			ArrayList<String> phrases = data == null ? null : data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
			if(phrases != null && !phrases.isEmpty())
				webView.evaluateJavascript("document.execCommand('insertText', false, " + JSONObject.quote(phrases.get(0)) + ")", null);
			// Speech changes neither html64 nor done.
			return;
		}
		// Reset first, so a cancel, a missing uri or a failed read all leave "".
		JavascriptInt.html64 = "";
		try
		{
			Uri uri = data == null ? null : data.getData();
			if(uri != null)
			{
				InputStream in = getContentResolver().openInputStream(uri);
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				byte[] buffer = new byte[8192];
				// Copies in 8 KB chunks until read returns -1.
				for(int n; (n = in.read(buffer)) > 0; )
					bytes.write(buffer, 0, n);
				in.close();
				if(requestCode == PICK_IMAGE)
				{
					String type = getContentResolver().getType(uri);
					// When the provider gives no type, it is guessed from the path's extension;
					// for example, a.png gives image/png.
					if(type == null)
						type = URLConnection.guessContentTypeFromName(uri.getPath());
					// NO_WRAP keeps the base64 on one line so the data URI has no line breaks.
					JavascriptInt.html64 = "data:" + type + ";base64," + Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
				}
				else
					JavascriptInt.html64 = bytes.toString("UTF-8");
			}
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
		// Set after html64 is written; because done is volatile, a thread that sees it true also
		// sees the new html64.
		done = true;
	}

	/** Show a list on the UI thread; a click runs String.format(script, values[item]) in the page */
	void showList(final String title, final String[] items, final String script, final String[] values)
	{
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				new AlertDialog.Builder(MainActivity.this).setTitle(title).setItems(items, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						// For example, Format item 0 turns "document.execCommand('%s')" with
						// "bold" into "document.execCommand('bold')". A click sets no done flag.
						webView.evaluateJavascript(String.format(script, values[which]), null);
					}
				}).show();
			}
		});
	}

	void showOpenListView()
	{
		// %s is a bridge method name. A falsy answer, such as "" from a cancelled picker, leaves
		// the editor unchanged.
		String open = "var h = Android.%s(); if(h) editor.innerHTML = h";
		// The "%s" script passes each prebuilt value through unchanged. Values must line up index
		// by index with the item labels.
		showList("File", new String[] {"New", "Open doc", "Open local doc", "Open remote file", "Open html", "Load text", "Save as doc", "Save as html"}, "%s", new String[] {"editor.innerHTML = ''",
			String.format(open, "openFileManagerWordDoc"), String.format(open, "openFileManagerWord"), String.format(open, "openFileManagerWordRemote"), String.format(open, "openFileManagerHtml"), String.format(open, "loadDocTxt"),
			"Android.saveAsDoc(document.title, editor.innerHTML)", "Android.saveAsHtml(document.title, editor.innerHTML)"});
	}

	void showFormatListView()
	{
		showList("Format", new String[] {"Bold", "Italic", "Underline", "Align left", "Centre", "Align right", "Bulleted list", "Numbered list", "Undo", "Redo"}, "document.execCommand('%s')",
			new String[] {"bold", "italic", "underline", "justifyLeft", "justifyCenter", "justifyRight", "insertUnorderedList", "insertOrderedList", "undo", "redo"});
	}

	void showFontSelectListView()
	{
		String[] fonts = {"serif", "sans-serif", "monospace", "cursive", "fantasy"};
		// The same array serves as labels and values, so the chosen name goes straight into
		// fontName.
		showList("Font", fonts, "document.execCommand('fontName', false, '%s')", fonts);
	}

	void showFontSizeListView()
	{
		String[] sizes = {"1", "2", "3", "4", "5", "6", "7"};
		// execCommand's fontSize takes the legacy scale from 1 to 7.
		showList("Size", sizes, "document.execCommand('fontSize', false, '%s')", sizes);
	}

	void showInsertImageListView()
	{
		showList("Insert", new String[] {"Gallery", "File manager", "Choose file"}, "var i = Android.%s(); if(i) document.execCommand('insertImage', false, i)",
			new String[] {"getImage", "getImageFileManager", "getOCR"});
	}

	void showShareListView()
	{
		// Each value holds the whole call with its arguments, and the script only adds the
		// "Android." prefix.
		showList("Share", new String[] {"Share as html", "Send suggestion"}, "Android.%s",
			new String[] {"emailJobHtml(document.title, editor.innerHTML)", "sendSuggest()"});
	}

	void hideKeyboard()
	{
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(webView.getWindowToken(), 0);
			}
		});
	}

	void shareHtml(String html)
	{
		// The same html goes in as both plain and html text, so that receivers reading either
		// extra get it.
		Intent share = new Intent(Intent.ACTION_SEND).setType("text/html").putExtra(Intent.EXTRA_TEXT, html).putExtra(Intent.EXTRA_HTML_TEXT, html);
		startActivity(Intent.createChooser(share, "Share as html"));
	}
}
