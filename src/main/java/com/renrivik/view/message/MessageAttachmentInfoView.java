package com.renrivik.view.message;

import android.content.Context;
import android.text.format.Formatter;
import android.util.AttributeSet;
import android.widget.TextView;

import com.renrivik.extensions.FileExtension;
import com.renrivik.model.RenriVikMessage;

/**
 * One line under an attachment with the file's name and size. Hidden for messages without a
 * file.
 */
public class MessageAttachmentInfoView extends TextView {

    public MessageAttachmentInfoView(Context context) {
        super(context);
    }

    public MessageAttachmentInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MessageAttachmentInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MessageAttachmentInfoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setMessage(RenriVikMessage message) {
        FileExtension file = message == null ? null : message.fileData;
        if (file == null) {
            setText(null);
            setVisibility(GONE);
            return;
        }
        String size = file.size > 0 ? Formatter.formatShortFileSize(getContext(), file.size) : null;
        setText(size == null ? file.name : file.name + " \u00b7 " + size);
        setVisibility(VISIBLE);
    }
}
