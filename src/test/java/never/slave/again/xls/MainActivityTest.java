/*
 * Robolectric tests that call the bridge's methods by name on a HandlerThread, as the WebView
 * would, while the test thread idles the main looper so that the activity's posted UI work runs.
 * Helpers wait for a dialog or a started picker, fill or answer it, and then collect the bridge
 * call's result from its FutureTask. The tests cover page loading, restoring saved text, the
 * colour picker, search and replace, saving, opening text and images, dictation, the menus and
 * sharing.
 */
package never.slave.again.xls;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/** Drives MainActivity through its bridge, called from a background thread with a Looper as WebView calls it */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
	MainActivity activity;
	WebView webView;
	JavascriptInt bridge;
	HandlerThread bridgeThread;

	@Before
	public void start()
	{
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		webView = activity.findViewById(R.id.webView2);
		// The bridge instance is taken from the shadow WebView, so it is the object that onCreate
		// registered.
		bridge = (JavascriptInt) shadowOf(webView).getJavascriptInterface("Android");
		bridgeThread = new HandlerThread("bridge");
		// A HandlerThread supplies a Looper, which the bridge code has when WebView calls it.
		bridgeThread.start();
	}

	@After
	public void stop()
	{
		bridgeThread.quit();
	}

	FutureTask<Object> call(final String method, final Object... args)
	{
		FutureTask<Object> task = new FutureTask<Object>(new Callable<Object>()
		{
			public Object call() throws Exception
			{
				// Takes the first public method with that name; args must match its parameters.
				for(Method m : JavascriptInt.class.getMethods())
					if(m.getName().equals(method))
						return m.invoke(bridge, args);
				throw new NoSuchMethodException(method);
			}
		});
		// Posting keeps the test thread free to run the main looper. Calling inline would block
		// while the bridge waits for done.
		new Handler(bridgeThread.getLooper()).post(task);
		return task;
	}

	void idle() throws Exception
	{
		// Runs the UI work that is posted so far, then gives the bridge thread a moment to go on.
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(10);
	}

	Object result(FutureTask<Object> task) throws Exception
	{
		// Tries up to 500 rounds, then get throws TimeoutException if the call still has not
		// finished within 1 second.
		for(int i = 0; i < 500 && !task.isDone(); i++)
			idle();
		return task.get(1, TimeUnit.SECONDS);
	}

	Dialog dialog() throws Exception
	{
		// Waits until the latest dialog exists and is showing, because it is posted from the
		// bridge thread.
		for(int i = 0; i < 500 && (ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing()); i++)
			idle();
		return ShadowDialog.getLatestDialog();
	}

	/** Answers the picker that the activity started */
	void answer(int resultCode, Intent data) throws Exception
	{
		for(int i = 0; i < 500 && shadowOf(activity).peekNextStartedActivityForResult() == null; i++)
			idle();
		// receiveResult delivers the answer to onActivityResult with the request code of the
		// started intent.
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, resultCode, data);
	}

	Intent file(String name, byte[] content) throws Exception
	{
		File file = new File(activity.getCacheDir(), name);
		Files.write(file.toPath(), content);
		return new Intent().setData(Uri.fromFile(file));
	}

	@Test
	public void startLoadsThePageWithTheBridge() throws Exception
	{
		assertEquals("file:///android_asset/index.html", shadowOf(webView).getLastLoadedUrl());
		assertSame(activity, bridge.activity);
		activity.getAssets().open("index.html").close();
		System.out.println("MainActivity shows " + shadowOf(webView).getLastLoadedUrl() + ", restored text: " + bridge.getPastText());
	}

	@Test
	public void savedTextComesBackAfterRestart() throws Exception
	{
		result(call("saveJob", "<b>kept</b>"));
		// Clearing the field and rebuilding the activity proves the text is read back from the
		// file in onCreate.
		JavascriptInt.html = null;
		start();
		assertEquals("<b>kept</b>", result(call("getPastText")));
	}

	@Test
	public void colourPickerReturnsTheClickedColourOrNone() throws Exception
	{
		FutureTask<Object> pick = call("colorPicker");
		((GridView) dialog().findViewById(R.id.gridViewColors)).performItemClick(null, 1, 1);
		assertEquals("#ff1000", result(pick));
		for(int button : new int[] {R.id.restoreColor, R.id.cancelColor})
		{
			pick = call("colorPicker");
			dialog().findViewById(button).performClick();
			assertEquals("", result(pick));
		}
	}

	Object searchReplace(String text, String search, boolean matchCase, int button) throws Exception
	{
		FutureTask<Object> call = call("searchreplace", text);
		Dialog dialog = dialog();
		((EditText) dialog.findViewById(R.id.whatseacrh)).setText(search);
		((EditText) dialog.findViewById(R.id.replacewith)).setText("$0");
		((CheckBox) dialog.findViewById(R.id.checkboxCase)).setChecked(matchCase);
		dialog.findViewById(button).performClick();
		return result(call);
	}

	@Test
	public void searchReplacesEveryOccurrenceIgnoringCase() throws Exception
	{
		assertEquals("a $0 b $0", searchReplace("a Cat b cat", "cat", false, R.id.ok));
	}

	@Test
	public void searchMatchesCaseLiterallyAndLeavesTheTextOtherwise() throws Exception
	{
		// With match case on, only the literal "c.t" is replaced; "Cat" and "cat" stay. An empty
		// search or Cancel returns the text unchanged.
		assertEquals("Cat $0 cat", searchReplace("Cat c.t cat", "c.t", true, R.id.ok));
		assertEquals("a cat", searchReplace("a cat", "", false, R.id.ok));
		assertEquals("a cat", searchReplace("a cat", "cat", false, R.id.cancel));
	}

	void save(String method, String name) throws Exception
	{
		result(call(method, "title", "<p>page</p>"));
		AlertDialog dialog = (AlertDialog) dialog();
		((EditText) shadowOf(dialog).getView()).setText(name);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Lets the OK click's save and toast run.
		idle();
	}

	@Test
	public void saveWritesTheNamedFileOnlyWithAName() throws Exception
	{
		File folder = activity.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
		save("saveAsHtml", "letter");
		save("saveAsDoc", "letter");
		save("saveAsDoc", "");
		assertEquals("<p>page</p>", new String(Files.readAllBytes(new File(folder, "letter.html").toPath()), UTF_8));
		assertEquals("<p>page</p>", new String(Files.readAllBytes(new File(folder, "letter.doc").toPath()), UTF_8));
		// The save with an empty name writes nothing, so only the two named files exist.
		assertEquals(2, folder.list().length);
	}

	@Test
	public void openHtmlReturnsTheFileTextOrNothing() throws Exception
	{
		FutureTask<Object> open = call("openFileManagerHtml");
		// The é checks that bytes are decoded as UTF-8.
		answer(Activity.RESULT_OK, file("a.html", "<p>é</p>".getBytes(UTF_8)));
		assertEquals("<p>é</p>", result(open));
		open = call("openFileManagerHtml");
		answer(Activity.RESULT_CANCELED, null);
		assertEquals("", result(open));
	}

	@Test
	public void loadTextClosesItsProgressDialog() throws Exception
	{
		FutureTask<Object> load = call("loadDocTxt");
		answer(Activity.RESULT_OK, file("a.txt", "text".getBytes(UTF_8)));
		// Still showing here, because the bridge call has not been collected yet.
		assertTrue(MainActivity.progress.isShowing());
		assertEquals("text", result(load));
		idle();
		assertFalse(MainActivity.progress.isShowing());
	}

	@Test
	public void imageComesBackAsDataUri() throws Exception
	{
		FutureTask<Object> image = call("getImage");
		answer(Activity.RESULT_OK, file("a.png", new byte[] {1, 2, 3}));
		// The type comes from the .png name, and the three bytes are encoded into the URI.
		assertEquals("data:image/png;base64,AQID", result(image));
	}

	@Test
	public void dictatedPhraseIsInsertedInThePage() throws Exception
	{
		// Returns at once; the phrase arrives later through the answered picker.
		result(call("mic"));
		answer(Activity.RESULT_OK, new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<String>(Arrays.asList("it's \"here\""))));
		assertEquals("document.execCommand('insertText', false, \"it's \\\"here\\\"\")", shadowOf(webView).getLastEvaluatedJavascript());
	}

	@Test
	public void menusRunTheClickedItemInThePage() throws Exception
	{
		// Each row holds the bridge method that opens a menu, the item index to click, and the
		// script that click should run.
		String[][] menus = {
			{"file", "4", "var h = Android.openFileManagerHtml(); if(h) editor.innerHTML = h"},
			{"edit", "0", "document.execCommand('bold')"},
			{"fontselect", "2", "document.execCommand('fontName', false, 'monospace')"},
			{"fontsize", "6", "document.execCommand('fontSize', false, '7')"},
			{"insert", "0", "var i = Android.getImage(); if(i) document.execCommand('insertImage', false, i)"},
			{"share", "1", "Android.sendSuggest()"}};
		for(String[] menu : menus)
		{
			result(call(menu[0]));
			shadowOf((AlertDialog) dialog()).clickOnItem(Integer.parseInt(menu[1]));
			assertEquals(menu[2], shadowOf(webView).getLastEvaluatedJavascript());
		}
	}

	@Test
	public void shareStartsChoosersForHtmlAndSuggestions() throws Exception
	{
		result(call("emailJobHtml", "title", "<p>x</p>"));
		// The chooser carries the share intent in EXTRA_INTENT.
		Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		// emailJobHtml is expected to wrap the body html in a page with a UTF-8 meta tag.
		String html = "<html><head><meta charset=\"UTF-8\"></head><body><p>x</p></body></html>";
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("text/html", share.getType());
		assertEquals(html, share.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals(html, share.getStringExtra(Intent.EXTRA_HTML_TEXT));
		result(call("sendSuggest"));
		// sendSuggest also starts a chooser around an ACTION_SEND intent.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
	}
}
