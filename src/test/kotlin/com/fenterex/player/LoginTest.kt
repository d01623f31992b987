/*
 * Logs in through the form with a rejected password, then with the right one, and recreates the
 * activity to show that the saved login skips the form.
 */
package com.fenterex.player

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import org.junit.Test

class LoginTest : AppTest() {
    @Test
    fun wrongPasswordStaysThenRightOneReachesHomeAndARestartGoesStraightThere() {
        launch()
        waitForText("Autentificare")
        // Fields are found by position: index 0 is the user name and index 1 is the password.
        rule.onAllNodes(hasSetTextAction())[0].performTextInput("ion.popescu")
        rule.onAllNodes(hasSetTextAction())[1].performTextInput("gresit")
        click("Conectare")
        waitForText("Utilizator sau parolă greșită.")

        rule.onAllNodes(hasSetTextAction())[1].performTextReplacement("carpati24")
        click("Conectare")
        waitForText("Abonament activ")
        scenario!!.recreate()
        waitForText("Abonament activ")
    }
}
