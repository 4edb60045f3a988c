// Stand-in for com.raycoarana:codeinputview (see com.raycoarana.codeinputview.CodeInputView):
// the same view under the package the app's screens import it from.
package ru.cyvezo.transport.utils.codeInputView

typealias CodeInputView = com.raycoarana.codeinputview.CodeInputView
