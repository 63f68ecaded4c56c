package app.imagecache;

import Q6.u_2;

public final class UserNameDialogFactory {
    public static final UserNameDialog create(String userName) {
        g7.l_2.f(userName, "userName");
        UserNameDialog dialog = new UserNameDialog();
        // The "k.UN" key must match the one UserNameDialog reads.
        dialog.l2(G.c_2.b(u_2.a("k.UN", userName)));
        return dialog;
    }
}
