package app.text2;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A more lenient {@link String#format(String, Object...)} which only understands {@code "%s"}
 * placeholders.
 *
 * <p>If the number of {@code "%s"} placeholders does not match the number of arguments, no
 * exception will be thrown: extra placeholders are left as they are and extra arguments are
 * appended.
 *
 * <p>If an argument's {@code toString} method throws an exception, this method will not propagate
 * it. It instead uses the string "&lt;" followed by the class name and identity hash of the
 * argument, " threw " and the class name of the exception, then "&gt;".
 */
public final class LenientFormatter {

    /**
     * Substitutes each {@code %s} in {@code template} with an argument. These are
     * matched by position - the first {@code %s} gets {@code args[0]}, etc. If there are more
     * arguments than placeholders, the unmatched arguments will be appended to the end of the
     * formatted message in square braces.
     *
     * @param template a non-null string containing 0 or more {@code %s} placeholders.
     * @param args the arguments to be substituted into the message template. Arguments can be null.
     */
    public static String lenientFormat(String template, Object... args) {
        // Arguments are replaced in place by their strings, so an array passed directly as args is
        // altered for the caller.
        for (int i = 0; i < args.length; i++) {
            args[i] = lenientToString(args[i]);
        }

        int templateStart = 0;
        int i = 0;
        int placeholderStart;
        // Capacity guess of 16 characters per argument; e.g. a 10-character template with 2
        // arguments starts at 42.
        StringBuilder builder = new StringBuilder(template.length() + 16 * args.length);
        // Stops when either arguments or placeholders run out: ("%s-%s", 1) gives "1-%s", and
        // ("x", 1, 2) gives "x [1, 2]".
        while (i < args.length && (placeholderStart = template.indexOf("%s", templateStart)) != -1) {
            builder.append(template, templateStart, placeholderStart);
            builder.append(args[i++]);
            // Skips the two characters of "%s".
            templateStart = placeholderStart + 2;
        }
        builder.append(template, templateStart, template.length());

        // Append any extra args.
        if (i < args.length) {
            builder.append(" [");
            builder.append(args[i++]);

            while (i < args.length) {
                builder.append(", ");
                builder.append(args[i++]);
            }

            builder.append(']');
        }

        return builder.toString();
    }

    private static String lenientToString(Object o) {
        if (o == null) {
            return "null";
        } else {
            // Only Exception is caught; an Error thrown by toString still propagates.
            try {
                return o.toString();
            } catch (Exception e) {
                // Default toString() behavior - see Object.toString()
                String objectToString =
                        o.getClass().getName() + '@' + Integer.toHexString(System.identityHashCode(o));

                Logger.getLogger("com.google.common.base.Strings")
                        .logp(Level.WARNING, "com.google.common.base.Strings", "lenientToString",
                                "Exception during lenientFormat for " + objectToString, e);
                // e.g. "<Foo@1f threw java.lang.IllegalStateException>".
                return "<" + objectToString + " threw " + e.getClass().getName() + ">";
            }
        }
    }
}
