package heif;

import K0.L_2;
import K0.O_2;
import K0.q_2;
import K0.r_2;
import K0.s_2;
import K0.t_2;

import java.io.EOFException;
import java.io.InterruptedIOException;
import java.util.List;

import r0.I_2;

import t0.C_2;
import t0.d_2;
import t0.u_2;
import t0.z_2;

/**
 * All extraction is handed to mimeExtractor; this class only adds its own sniffing check.
 */
public final class HeifExtractor implements r_2 {
    private final I_2 buffer = new I_2(4);
    private final O_2 mimeExtractor = new O_2(-1, -1, "image/heif");

    @Override
    public void a(long position, long timeUs) {
        this.mimeExtractor.a(position, timeUs);
    }

    @Override
    public void b() {
    }

    @Override
    public r_2 c() {
        return q_2.b(this);
    }

    @Override
    public int h(s_2 extractorInput, L_2 positionHolder) throws EOFException, InterruptedIOException, C_2.a_2, t0.a_2.a_3, d_2.a_2, t0.s_2.a_2, u_2, z_2.a_2 {
        return this.mimeExtractor.h(extractorInput, positionHolder);
    }

    @Override
    public boolean i(s_2 extractorInput) throws EOFException, InterruptedIOException, C_2.a_2, t0.a_2.a_3, d_2.a_2, t0.s_2.a_2, u_2, z_2.a_2 {
        // In the file's first box the four bytes before the type are the box size, which is not
        // compared.
        extractorInput.i(4);
        // "ftyp" box type, then the "heic" brand
        return matchBrand(extractorInput, 1718909296) && matchBrand(extractorInput, 1751476579);
    }

    /**
     * Reuses the single four-byte buffer for each read and compares the bytes read with expected
     * as one int.
     */
    private boolean matchBrand(s_2 extractorInput, int expected) throws EOFException, InterruptedIOException, C_2.a_2, t0.a_2.a_3, d_2.a_2, t0.s_2.a_2, u_2, z_2.a_2 {
        this.buffer.X(4);
        extractorInput.q(this.buffer.f(), 0, 4);
        return this.buffer.O() == expected;
    }

    @Override
    public void j(t_2 extractorOutput) {
        this.mimeExtractor.j(extractorOutput);
    }

    @Override
    public List k() {
        return q_2.a(this);
    }
}
