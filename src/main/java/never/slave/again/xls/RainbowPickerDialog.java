/*
 * Modal colour dialog whose three exits (Restore, Cancel, tapping a cell) each set
 * MainActivity.done to true and dismiss, which releases the thread waiting in
 * JavascriptInt.colorPicker. Only a tapped cell writes a colour into JavascriptInt.html64; Restore
 * empties it and Cancel leaves it as it was.
 */
package never.slave.again.xls;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

public class RainbowPickerDialog extends Dialog
{
	Dialog d;

	public RainbowPickerDialog(Context context)
	{
		super(context);
		setTitle("Choose color");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.color_picker);
		// Not cancelable, so the back key cannot close it; only the three handlers below close it,
		// and each one sets done.
		setCancelable(false);
		d = this;
		// Restore color button
		Button restoreButton = findViewById(R.id.restoreColor);
		restoreButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				MainActivity.done = true;
				// Restore and Cancel both leave html64 empty when started from colorPicker, since
				// that method clears it first.
				JavascriptInt.html64 = "";
				d.dismiss();
			}
		});
		// Cancel color button
		Button cancelButton = findViewById(R.id.cancelColor);
		cancelButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				MainActivity.done = true;
				d.dismiss();
			}
		});
		// color grid
		GridView gridViewColors = findViewById(R.id.gridViewColors);
		gridViewColors.setBackgroundColor(Color.BLACK);
		gridViewColors.setAdapter(new RainbowPickerAdapter(getContext()));
		gridViewColors.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Position indexes rgbList, whose order matches the adapter's colour cells.
				String[] colori = RainbowPickerAdapter.rgbList.get(position).split(",");
				// Formats each component as two hex digits, e.g. "255,16,0" becomes "#ff1000".
				JavascriptInt.html64 = String.format("#%02x%02x%02x", Integer.parseInt(colori[0]), Integer.parseInt(colori[1]), Integer.parseInt(colori[2]));
				MainActivity.done = true;
				d.dismiss();
			}
		});
	}
}
