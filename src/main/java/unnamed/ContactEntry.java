package unnamed;

import android.text.TextUtils;
import android.text.util.Rfc822Token;
import android.text.util.Rfc822Tokenizer;

import java.util.ArrayList;
import java.util.List;

/**
 * One mail address with its optional display name, as read from an address list such as
 * {@code "Ann <ann@example.com>, bob@example.com"}.
 */
public class ContactEntry {
    private final String address;
    private final String name;

    public ContactEntry(String address, String name) {
        this.address = address;
        this.name = TextUtils.isEmpty(name) ? null : name;
    }

    /** The entries of an address list, in order; entries without an address are left out. */
    public static ContactEntry[] parse(String addressList) {
        if (TextUtils.isEmpty(addressList)) {
            return new ContactEntry[0];
        }
        List<ContactEntry> entries = new ArrayList<>();
        for (Rfc822Token token : Rfc822Tokenizer.tokenize(addressList)) {
            if (!TextUtils.isEmpty(token.getAddress())) {
                entries.add(new ContactEntry(token.getAddress(), token.getName()));
            }
        }
        return entries.toArray(new ContactEntry[0]);
    }

    public String getAddress() {
        return address;
    }

    public String getEmail() {
        return address;
    }

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return name;
    }

    @Override
    public String toString() {
        return name == null ? address : name + " <" + address + ">";
    }
}
