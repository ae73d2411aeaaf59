/*
 * Message type holding three values of type b, one d_2 and a list of g_2 entries, with bits in d
 * recording which single fields have been read. The dispatch method i answers every request its
 * base class makes: new instances and builders, combining two instances through a visitor, reading
 * fields from an input stream, and handing out a lazily built parser. F reads a whole instance
 * from an InputStream starting from the shared default j. The getters return b.C() in place of an
 * unset value.
 */
package com.google.firebase.remoteconfig.m;

import f.b.e.i_2;
import f.b.e.k_2;
import f.b.e.o;
import f.b.e.q;

import java.io.IOException;
import java.io.InputStream;

public final class f_2 extends i_2<f_2, f_2.a> implements o {
    /**
     * Shared default instance. The builder, the parser and F all start from it, and the static
     * block calls r on it once at class load.
     */
    private static final f_2 j = new f_2();
    /**
     * Parser created on the first GET_PARSER request. Being volatile lets the double-checked lock
     * in i publish it fully to other threads.
     */
    private static volatile q<f_2> k;
    /**
     * Presence bits: 1 for e, 2 for f_4, 4 for g, 8 for h. The list i has no bit.
     */
    private int d;
    private com.google.firebase.remoteconfig.m.b e;
    private com.google.firebase.remoteconfig.m.b f_4;
    private com.google.firebase.remoteconfig.m.b g;
    private com.google.firebase.remoteconfig.m.d_2 h;
    /**
     * Starts as the value from i_2.j(). It is replaced by i_2.s(i) before an add whenever y()
     * returns false.
     */
    private f.b.e.j_2.a<com.google.firebase.remoteconfig.m.g_2> i = i_2.j();

    public static final class a extends i_2.b<f_2, f_2.a> implements o {
        private a() {
            super(f_2.j);
        }
    }

    private f_2() {
    }

    static {
        j.r();
    }

    /**
     * Never returns null: an unset f_4 yields b.C(). D and E do the same for g and e.
     */
    public com.google.firebase.remoteconfig.m.b C() {
        return this.f_4 == null ? com.google.firebase.remoteconfig.m.b.C() : this.f_4;
    }

    public com.google.firebase.remoteconfig.m.b D() {
        return this.g == null ? com.google.firebase.remoteconfig.m.b.C() : this.g;
    }

    public com.google.firebase.remoteconfig.m.b E() {
        return this.e == null ? com.google.firebase.remoteconfig.m.b.C() : this.e;
    }

    public static f_2 F(InputStream input) {
        return i_2.u(j, input);
    }

    @Override
    protected final Object i(i_2.i_3 method, Object firstArg, Object secondArg) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new f_2();
            case IS_INITIALIZED:
                return j;
            case MAKE_IMMUTABLE:
                // Only the list gets n() here; the single fields are left as they are.
                this.i.n();
                return null;
            case NEW_BUILDER:
                return new f_2.a();
            case VISIT:
                i_2.j_2 visitor = (i_2.j_2) firstArg;
                f_2 other = (f_2) secondArg;
                this.e = visitor.c(this.e, other.e);
                this.f_4 = visitor.c(this.f_4, other.f_4);
                this.g = visitor.c(this.g, other.g);
                this.h = visitor.c(this.h, other.h);
                this.i = visitor.e(this.i, other.i);
                // Presence bits from other are ORed in only for the visitor i_2.h_2.a. Any other
                // visitor leaves d unchanged.
                if (visitor == i_2.h_2.a) {
                    this.d |= other.d;
                }
                return this;
            case MERGE_FROM_STREAM:
                com.google.firebase.remoteconfig.m.b.a subBuilder;
                f.b.e.e_2 input = (f.b.e.e_2) firstArg;
                f.b.e.g_2 extensionRegistry = (f.b.e.g_2) secondArg;
                boolean done = false;
                // Reads tags until 0, or until y rejects an unknown tag. Each known tag picks one
                // field: for example, tag 18 stores a b into f_4 and sets bit 2.
                while (!done) {
                    try {
                        int tag = input.z();
                        if (tag == 0) {
                            done = true;
                        } else if (tag == 10) {
                            // When e was already read (bit 1 set), the builder from the earlier
                            // value's c() gets r applied with the new value, and its k() becomes
                            // e. A repeated tag 10 therefore does not just store the new value
                            // alone. Tags 18, 26 and 34 follow the same steps for f_4, g and h.
                            subBuilder = (this.d & 1) == 1 ? (com.google.firebase.remoteconfig.m.b.a) this.e.c() : null;
                            this.e = input.p(com.google.firebase.remoteconfig.m.b.H(), extensionRegistry);
                            if (subBuilder != null) {
                                subBuilder.r(this.e);
                                this.e = (com.google.firebase.remoteconfig.m.b) subBuilder.k();
                            }
                            this.d |= 1;
                        } else if (tag == 18) {
                            subBuilder = (this.d & 2) == 2 ? (com.google.firebase.remoteconfig.m.b.a) this.f_4.c() : null;
                            this.f_4 = input.p(com.google.firebase.remoteconfig.m.b.H(), extensionRegistry);
                            if (subBuilder != null) {
                                subBuilder.r(this.f_4);
                                this.f_4 = (com.google.firebase.remoteconfig.m.b) subBuilder.k();
                            }
                            this.d |= 2;
                        } else if (tag == 26) {
                            subBuilder = (this.d & 4) == 4 ? (com.google.firebase.remoteconfig.m.b.a) this.g.c() : null;
                            this.g = input.p(com.google.firebase.remoteconfig.m.b.H(), extensionRegistry);
                            if (subBuilder != null) {
                                subBuilder.r(this.g);
                                this.g = (com.google.firebase.remoteconfig.m.b) subBuilder.k();
                            }
                            this.d |= 4;
                        } else if (tag == 34) {
                            com.google.firebase.remoteconfig.m.d_2.a nestedBuilder = (this.d & 8) == 8 ? (com.google.firebase.remoteconfig.m.d_2.a) this.h.c() : null;
                            this.h = input.p(com.google.firebase.remoteconfig.m.d_2.F(), extensionRegistry);
                            if (nestedBuilder != null) {
                                nestedBuilder.r(this.h);
                                this.h = (com.google.firebase.remoteconfig.m.d_2) nestedBuilder.k();
                            }
                            this.d |= 8;
                        } else if (tag == 42) {
                            // Each tag 42 appends one g_2 read through g_2.F(). Entries keep
                            // stream order, and repeats are kept as separate entries.
                            if (!this.i.y()) {
                                this.i = i_2.s(this.i);
                            }
                            this.i.add(input.p(com.google.firebase.remoteconfig.m.g_2.F(), extensionRegistry));
                        } else if (!y(tag, input)) {
                            done = true;
                        }
                    } catch (k_2 e) {
                        // Errors are marked with this partly filled instance through h and
                        // rethrown unchecked. An IOException is first turned into a k_2 carrying
                        // the same message.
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
                // Falls out of the switch, like MERGE_FROM_STREAM, and returns the default
                // instance j.
                break;
            case GET_PARSER:
                if (k == null) {
                    // Locking on the class ensures that concurrent first calls build only one
                    // parser.
                    synchronized (f_2.class) {
                        if (k == null) {
                            k = new i_2.c_2<>(j);
                        }
                    }
                }
                return k;
            default:
                throw new UnsupportedOperationException();
        }
        return j;
    }
}
