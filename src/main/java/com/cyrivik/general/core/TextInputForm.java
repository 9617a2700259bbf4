/*
 * Shows a titled form holding one text field and reports the user's choice to an InputCallback:
 * the OK command hands over the field's current text through accept, and the optional second
 * command calls cancel instead. The form listens to its own commands, so callers only construct
 * it, display it and wait for the callback.
 */
package com.cyrivik.general.core;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public class TextInputForm extends Form implements CommandListener
{
    private TextField textField;
    private Command okCommand;
    private Command optionalCommand;
    private InputCallback listener;
    
    public TextInputForm(InputCallback listener, String title, String label, String text, int maxSize, int constraints, String okTitle, String optionalTitle, boolean hasOptional)
    {
        super(title);
        
        this.listener = listener;
        
        textField = new TextField(label, text, maxSize, constraints);
        append(textField);
        
        okCommand = new Command(okTitle, Command.OK, 0);
        addCommand(okCommand);
        
        // Both commands share type OK and priority 0, so commandAction tells them apart by
        // identity, not type; without hasOptional the field stays null and optionalTitle is
        // ignored.
        if (hasOptional)
        {
            optionalCommand = new Command(optionalTitle, Command.OK, 0);
            addCommand(optionalCommand);
        }
        
        setCommandListener(this);
    }
    
    // Sets the text field's content
    public void setText(String value)
    {
        textField.setString(value);
    }
    
    // Returns the text field's content
    public String getText()
    {
        return textField.getString();
    }
    
    public void commandAction(Command c, Displayable d)
    {
        if (c == okCommand)
        {
            listener.accept(getText());
        }
        else if (c == optionalCommand)
        {
            listener.cancel();
        }
    }
}
