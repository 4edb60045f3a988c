/*
 * Runs deferred work on a CodeInputView as a Runnable, with the action code chosen at construction
 * selecting the branch. Code 0 picks between h() and d() from the flag k0, code 1 only requests a
 * redraw, and any other value may call start on C1 and J1 before reading the code.
 */
package codeinput2;

import com.raycoarana.codeinputview.CodeInputView;

import java.util.Iterator;

public final class CodeInputTask implements Runnable {

    public final int action;

    public final CodeInputView view;

    public CodeInputTask(CodeInputView codeInputView, int action) {
        this.action = action;
        this.view = codeInputView;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0: {
                CodeInputView codeInputView = view;
                // When k0 is true h() runs, otherwise d(), so exactly one of the two is called.
                if (codeInputView.k0) {
                    codeInputView.h();
                } else {
                    codeInputView.d();
                }
                break;
            }
            case 1: {
                CodeInputView codeInputView2 = view;
                codeInputView2.invalidate();
                break;
            }
            default: {
                CodeInputView codeInputView3 = view;
                // C1 and J1 are started together and only when U1 is set; getCode runs either way.
                if (codeInputView3.U1) {
                    codeInputView3.C1.start();
                    codeInputView3.J1.start();
                }
                codeInputView3.getCode();
                Iterator it = codeInputView3.Q.iterator();
                if (it.hasNext()) {
                    it.next().getClass();
                    throw new ClassCastException();
                }
                break;
            }
        }
    }
}
