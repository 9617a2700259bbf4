/*
 * Builds an LCDUI form for creating or editing a server entry held in a Catalog. The caller passes
 * an existing Catalog to setEntry, or null for a new one, before showing the form, and setEntry
 * fills the fields from it or with defaults. Save, from either the button or the command, parses
 * the timeout, creates the Catalog and adds it to CardStore if there is none, copies every field
 * into it, saves the store and returns to the canvas menu with MENU_SERVERS selected. Back returns
 * the same way without touching the entry.
 */
package com.cyrivik.camera.menu;

import com.cyrivik.camera.net.CardStore;
import com.cyrivik.camera.net.Catalog;
import com.cyrivik.general.MIDlet;
import com.cyrivik.general.core.Log;
import com.cyrivik.linecam.MainCanvas;
import com.cyrivik.linecam.text.StringTable;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

public class SettingsForm extends Form implements CommandListener, Runnable,
		ItemCommandListener {

	public TextField nameField;

	public TextField hostField;
	public TextField portField;
	public TextField userField;
	public TextField passwordField;

	public TextField timeoutField;

	ChoiceGroup modeGroup;
	ChoiceGroup infoGroup;
	
	public StringItem saveItem;

	private Command saveCommand;
	private Command backCommand;

	/**
	 * A null entry means the form is creating one. saveEntry then replaces it with the new
	 * Catalog, so a second save edits that object instead of adding another.
	 */
	Catalog entry;

	public SettingsForm() {
		super(StringTable.strings[37]);

		Log.log("A");
		// Each text field is built with a 15-character limit, and setMaxSize then raises it to
		// 1024, though the device may grant less. portField and timeoutField keep the limit of 15.
		nameField = new TextField(
				StringTable.strings[31], null, 15,
				TextField.ANY);
		append(nameField);
		nameField.setMaxSize(1024);

		hostField = new TextField(
				StringTable.strings[32], null, 15,
				TextField.ANY);
		append(hostField);
		hostField.setMaxSize(1024);

		portField = new TextField(
				StringTable.strings[35], null, 15,
				TextField.ANY);
		append(portField);

		userField = new TextField(
				StringTable.strings[33], null, 15,
				TextField.ANY);
		append(userField);
		userField.setMaxSize(1024);

		passwordField = new TextField(
				StringTable.strings[34], null, 15,
				TextField.PASSWORD);
		append(passwordField);
		passwordField.setMaxSize(1024);

		// NUMERIC limits input to an integer, but an empty field is still possible, and saveEntry
		// rejects it when parsing.
		timeoutField = new TextField(
				StringTable.strings[51], null, 15,
				TextField.NUMERIC);
		append(timeoutField);

		String[] modes = new String[] {
				StringTable.strings[47],
				StringTable.strings[48] };
		modeGroup = new ChoiceGroup(
				StringTable.strings[49], Choice.EXCLUSIVE,
				modes, null);
		// The second mode choice is the default and stands for Catalog.MODE_AUTO in both setEntry
		// and saveEntry.
		modeGroup.setSelectedIndex(1, true);
		append(modeGroup);

		String[] infoChoices = new String[] {
				StringTable.strings[52],
				StringTable.strings[53] };
		infoGroup = new ChoiceGroup(StringTable.strings[54],
				Choice.EXCLUSIVE, infoChoices,
				null);
		// The second info choice is the default and means showInfo is false.
		infoGroup.setSelectedIndex(1, true);
		append(infoGroup);

		Log.log("C");
		saveCommand = new Command(StringTable.strings[28],
				Command.ITEM, 0);
		backCommand = new Command(StringTable.strings[27],
				Command.BACK, 0);

		// As a BUTTON with saveCommand as its default command, activating it calls
		// commandAction(Command, Item) with this item. saveCommand is also added to the form, so
		// Save can be reached both ways.
		saveItem = new StringItem(null, StringTable.strings[28], Item.BUTTON);
		saveItem.setLayout(StringItem.LAYOUT_CENTER);
		saveItem.setItemCommandListener(this);
		saveItem.setDefaultCommand(saveCommand);
		append(saveItem);

		
		Log.log("D");
		addCommand(saveCommand);
		addCommand(backCommand);
		setCommandListener(this);

		Log.log("E");
		// Appending a blank string and deleting the last index leaves the form with the same items
		// as after saveItem was appended.
		append(" ");
		int line = size() - 1;
		delete(line);
	}

	/**
	 * Call before showing the form. Each field maps to the Catalog member of the same name, and
	 * saveEntry must read them back the same way.
	 */
	public final void setEntry(Catalog catalog) {
		entry = catalog;

		// In an EXCLUSIVE group, only the call that passes true takes effect, and it clears the
		// other choice, so the calls with false change nothing.
		if (entry == null) {
			nameField.setString(StringTable.strings[36]);
			hostField.setString("cameras.example");
			portField.setString("9786");
			userField.setString("demo-user");
			passwordField.setString("");
			modeGroup.setSelectedIndex(1, true);
			modeGroup.setSelectedIndex(0, false);

			infoGroup.setSelectedIndex(0, false);
			infoGroup.setSelectedIndex(1, true);
			timeoutField.setString("60");

			// The button and title change with the case: strings[28] and strings[37] for a new
			// entry, and strings[29] and the entry's name when editing.
			saveItem.setText(StringTable.strings[28]);
			setTitle(StringTable.strings[37]);

		} else {
			setTitle(entry.name);

			nameField.setString(entry.name);
			hostField.setString(entry.host);
			portField.setString(entry.port);

			userField.setString(entry.user);
			passwordField.setString(entry.password);
			// The int interval is turned into text by concatenating it with an empty string, so
			// for example 60 becomes "60".
			timeoutField.setString("" + entry.interval);

			// MODE_AUTO goes with the second mode choice
			if (entry.mode == Catalog.MODE_AUTO) {
				modeGroup.setSelectedIndex(1, true);
				modeGroup.setSelectedIndex(0, false);
			} else {
				// Any mode other than MODE_AUTO shows the first choice, so saving writes it back as
				// MODE_MANUAL.
				modeGroup.setSelectedIndex(0, true);
				modeGroup.setSelectedIndex(1, false);
			}

			// showInfo goes with the first choice, and saveEntry reads index 0 the same way.
			if (entry.showInfo) {
				infoGroup.setSelectedIndex(1, false);
				infoGroup.setSelectedIndex(0, true);
			} else {
				infoGroup.setSelectedIndex(0, false);
				infoGroup.setSelectedIndex(1, true);
			}

			saveItem.setText(StringTable.strings[29]);
		}
	}

	/**
	 * Only saveItem reacts here, and any other item's command is ignored.
	 */
	public final void commandAction(Command c, Item item) {
		if (item == saveItem) {
			saveEntry();
		} 
	}

	/**
	 * Back sets the menu state, selects MENU_SERVERS and shows the canvas full screen, and writes
	 * no field to the entry.
	 */
	public final void commandAction(Command c, Displayable d) {
		if (c == backCommand) {
			MainCanvas.state = MainCanvas.STATE_MENU;
			MainCanvas.cameraMenu.selectItem(CameraMenuScreen.MENU_SERVERS);
			MIDlet.getDisplay().setCurrent( MIDlet.getCanvas() );
			MIDlet.getCanvas().setFullScreenMode(true);
		} else if (c == saveCommand) {
			saveEntry();
		}
	}

	/**
	 * The timeout is parsed before any entry is created, so a rejected value such as "" or "abc"
	 * never adds an empty Catalog to CardStore, while "60" goes on as 60.
	 */
	private void saveEntry() {
		int interval;
		try {
			interval = Integer.parseInt( timeoutField.getString() );
		} catch (NumberFormatException e) {
			// An empty or non-numeric timeout keeps the form open and changes no entry.
			return;
		}
		// A new Catalog is added to CardStore before its fields are set, and save() runs only
		// after all of them are written.
		if (entry == null) {
			entry = new Catalog();
			CardStore.getInstance().add(entry);
		}

		entry.name = nameField.getString();
		entry.host = hostField.getString();
		entry.port = portField.getString();

		entry.user = userField.getString();
		entry.password = passwordField.getString();

		entry.interval = interval;

		// This mirrors setEntry: choice 1 becomes MODE_AUTO and anything else becomes MODE_MANUAL,
		// and choice 0 of infoGroup becomes showInfo true.
		if (modeGroup.isSelected(1)) {
			entry.mode = Catalog.MODE_AUTO;
		} else {
			entry.mode = Catalog.MODE_MANUAL;
		}

		if (infoGroup.isSelected(0)) {
			entry.showInfo = true;
		} else {
			entry.showInfo = false;
		}

		CardStore.getInstance().save();

		// These are the same four steps as Back, run after the store is saved.
		MainCanvas.state = MainCanvas.STATE_MENU;
		MainCanvas.cameraMenu.selectItem(CameraMenuScreen.MENU_SERVERS);
		MIDlet.getDisplay().setCurrent( MIDlet.getCanvas() );
		MIDlet.getCanvas().setFullScreenMode(true);
	}

	public final void run() {
	}

}
