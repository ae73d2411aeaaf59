/*
 * Message type with an int e, a long f_4 and a String g, each guarded by a bit in d that E, C and
 * D test. Its dispatch method i follows the same steps as f_2's: instances and builders on
 * request, visitor-based combining, a tag-driven stream reader and a lazily built parser. f_2
 * obtains that parser through F when reading its list entries.
 */
package com.google.firebase.remoteconfig.m;

import f.b.e.i_2;
import f.b.e.k_2;
import f.b.e.o;
import f.b.e.q;

import java.io.IOException;

public final class g_2 extends i_2<g_2, g_2.a> implements o {
    private static final g_2 h = new g_2();
    private static volatile q<g_2> i;
    /**
     * Bit 1 marks e, bit 2 marks f_4, bit 4 marks g.
     */
    private int d;
    private String g = "";
    private int e;
    private long f_4;

    public static final class a extends i_2.b<g_2, g_2.a> implements o {
        private a() {
            super(g_2.h);
        }
    }

    private g_2() {
    }

    static {
        h.r();
    }

    /**
     * Returns d() of the default instance h. f_2 passes it to input.p for each list entry it
     * reads.
     */
    public static q<g_2> F() {
        return h.d();
    }

    public boolean C() {
        return (this.d & 2) == 2;
    }

    public boolean D() {
        return (this.d & 4) == 4;
    }

    public boolean E() {
        return (this.d & 1) == 1;
    }

    @Override
    protected final Object i(i_2.i_3 method, Object firstArg, Object secondArg) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new g_2();
            case IS_INITIALIZED:
                return h;
            case MAKE_IMMUTABLE:
                // Nothing is frozen here, since every field is a primitive or a String.
                return null;
            case NEW_BUILDER:
                return new g_2.a();
            case VISIT:
                i_2.j_2 visitor = (i_2.j_2) firstArg;
                g_2 other = (g_2) secondArg;
                // Each call passes both presence flags alongside both values, so the visitor sees
                // whether each side was set, not just its value.
                this.e = visitor.i(E(), this.e, other.E(), other.e);
                this.f_4 = visitor.h(C(), this.f_4, other.C(), other.f_4);
                this.g = visitor.b(D(), this.g, other.D(), other.g);
                // Only the visitor i_2.h_2.a ORs other's presence bits into d.
                if (visitor == i_2.h_2.a) {
                    this.d |= other.d;
                }
                return this;
            case MERGE_FROM_STREAM:
                f.b.e.e_2 input = (f.b.e.e_2) firstArg;
                f.b.e.g_2 extensionRegistry = (f.b.e.g_2) secondArg;
                boolean done = false;
                while (!done) {
                    try {
                        int tag = input.z();
                        // Tag 8 reads e with n(), tag 17 reads f_4 with m(), and tag 26 reads g
                        // with x(). A repeated tag simply overwrites the earlier value.
                        if (tag == 0) {
                            done = true;
                        } else if (tag == 8) {
                            this.d |= 1;
                            this.e = input.n();
                        } else if (tag == 17) {
                            this.d |= 2;
                            this.f_4 = input.m();
                        } else if (tag == 26) {
                            // The string is read before bit 4 is set, so a failed read leaves D()
                            // false.
                            String s = input.x();
                            this.d |= 4;
                            this.g = s;
                        } else if (!y(tag, input)) {
                            done = true;
                        }
                    } catch (k_2 e) {
                        e.h(this);
                        throw new RuntimeException(e);
                    } catch (IOException ioe) {
                        k_2 invalid = new k_2(ioe.getMessage());
                        invalid.h(this);
                        throw new RuntimeException(invalid);
                    }
                }
                break;
            case GET_DEFAULT_INSTANCE:
                break;
            case GET_PARSER:
                // Built once under the class lock. The volatile field makes the finished parser
                // visible to all threads.
                if (i == null) {
                    synchronized (g_2.class) {
                        if (i == null) {
                            i = new i_2.c_2<>(h);
                        }
                    }
                }
                return i;
            default:
                throw new UnsupportedOperationException();
        }
        return h;
    }
}
