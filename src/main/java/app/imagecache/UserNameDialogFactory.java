/*
 * Builds a UserNameDialog with the user name stored under "k.UN", the key the dialog reads to fill
 * its message.
 */
package app.imagecache;

import androidx.core.os.BundleKt;

import kotlin.TuplesKt;
import kotlin.jvm.internal.Intrinsics;

public final class UserNameDialogFactory {
    public static final UserNameDialog create(String userName) {
        Intrinsics.checkNotNullParameter(userName, "userName");
        UserNameDialog dialog = new UserNameDialog();
        dialog.setArguments(BundleKt.bundleOf(TuplesKt.to("k.UN", userName)));
        return dialog;
    }
}
