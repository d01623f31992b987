package com.fenterex.player.ui.theme

import androidx.compose.material3.Typography

/**
 * Tipografia aplicației: stilurile Material 3 implicite.
 */
val tvroTypography = Typography()
