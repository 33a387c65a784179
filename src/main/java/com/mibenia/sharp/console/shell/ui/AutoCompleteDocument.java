/*
 * Text document that completes what the user types. After an insert at the end of non-empty text,
 * it asks the completion service for a match of the whole text, appends the missing tail and
 * selects it. Because the tail is selected, typing over it first removes it, so the next insert is
 * again at the end and completion repeats with the longer text.
 */
package com.mibenia.sharp.console.shell.ui;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;
import javax.swing.text.PlainDocument;

/**
 * 输入时用CompletionService补全,补全的部分被选中,继续输入会替换它
 */
public class AutoCompleteDocument extends PlainDocument
{
    private static final long serialVersionUID = 1L;

    private CompletionService<?> completionService;

    private JTextComponent documentOwner;

    public AutoCompleteDocument( CompletionService<?> service, JTextComponent documentOwner )
    {
        this.completionService = service;
        this.documentOwner = documentOwner;
    }

    @Override
    public void insertString( int offs, String str, AttributeSet a ) throws BadLocationException
    {
        // Null or empty inserts are dropped without calling the superclass.
        if (str == null || str.length() == 0)
        {
            return;
        }
        // complete only what is typed at the end of a non-empty line (setText starts from an empty one)
        boolean atEnd = offs > 0 && offs == getLength();
        super.insertString(offs, str, a);
        if (!atEnd)
        {
            return;
        }
        String typed = getText(0, getLength());
        Object hit = completionService.autoComplete(typed);
        // No match, or a match no longer than the text, leaves the document as typed.
        if (hit == null || hit.toString().length() <= typed.length())
        {
            return;
        }
        // The tail is the match from the typed length on; e.g. typed "st" with match "start"
        // appends "art" and selects offsets 2 to 5. This insert goes straight to the superclass,
        // so it does not trigger completion again.
        super.insertString(getLength(), hit.toString().substring(typed.length()), a);
        documentOwner.select(typed.length(), getLength());
    }
}
