/*
 * An ArrayList of RenriVikMessage built from server Message objects, with a toString that
 * summarizes the count and both ends. fromCoralMessages runs each Message through a
 * MessageDataMapper bound to the given UserRepository. It adds a message only when both the
 * builder and the built message are non-null, keeping the input order.
 */
package com.renrivik.model;

import com.renrivik.RenriVikApplication;
import com.renrivik.http.model.Message;
import com.renrivik.repositories.UserRepository;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class RenriVikMessageCollection extends ArrayList<RenriVikMessage>
{
    public RenriVikMessageCollection()
    {
        super();
    }

    public RenriVikMessageCollection(final Collection<? extends RenriVikMessage> c)
    {
        super(c);
    }

    public static RenriVikMessageCollection fromCoralMessages(final List<Message> coralMessages,
                                                             final RenriVikApplication application,
                                                             final UserRepository userRepository)
    {
        final RenriVikMessageCollection chatMessageColl = new RenriVikMessageCollection();
        // A null input list yields an empty collection, never null.
        if (coralMessages != null)
        {
            for (final Message coralMessage : coralMessages)
            {
                // A fresh mapper is created for each message; a message that maps to a null
                // builder is skipped silently.
                final RenriVikMessage.Builder builder = new MessageDataMapper(userRepository).from(coralMessage);
                if (builder != null)
                {
                    final RenriVikMessage hcm = builder.build();
                    if (hcm != null)
                    {
                        chatMessageColl.add(hcm);
                    }
                }
            }
        }

        return chatMessageColl;
    }

    @Override
    public String toString()
    {
        // An empty collection prints "0 messages: 'Null' thru 'Null'", and with one element the
        // first and last entries are the same message.
        return String.format("%d messages: '%s' thru '%s'", size(), size() == 0 ? "Null" : get(0), size() == 0 ? "Null"
                : get(size() - 1));
    }
}
