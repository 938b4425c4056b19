package com.pelvanex.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.UploadFile
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.pelvanex.ui.theme.ThemeTokens

// Content of the outlined button that picks an audio sample file.
internal val voiceCloneScreenUploadButtonContent: @Composable RowScope.() -> Unit =
    {
        Icon(
            imageVector =Icons.Default.UploadFile,
            contentDescription =null,
            tint =ThemeTokens.goldPrimary
        )
        Spacer(modifier =Modifier.width(6.dp))
        Text(
            text ="选择音频样本文件",
            color =ThemeTokens.goldPrimary,
            fontSize =13.sp
        )
    }
