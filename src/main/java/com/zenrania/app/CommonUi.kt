package com.zenrania.app

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage

@Composable
fun LoadingState(text: String) {
    CenteredColumn {
        CircularProgressIndicator(color = rnPrimaryBlue)
        Spacer(Modifier.height(12.dp))
        Text(text, color = rnTextSecondary)
    }
}

@Composable
fun ErrorState(message: String, onRetry: () -> Unit) {
    CenteredColumn {
        Text("Something went wrong", color = rnText, fontWeight = FontWeight.SemiBold)
        Spacer(Modifier.height(8.dp))
        Text(message, color = rnError, textAlign = TextAlign.Center, style = MaterialTheme.typography.bodySmall)
        Spacer(Modifier.height(16.dp))
        Button(onClick = onRetry) { Text("Retry") }
    }
}

@Composable
fun EmptyState(title: String, message: String) {
    CenteredColumn {
        Text(title, color = rnText, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
        Spacer(Modifier.height(8.dp))
        Text(message, color = rnTextSecondary, textAlign = TextAlign.Center)
    }
}

/**
 * A round picture, or the name's first letter when there is no picture.
 */
@Composable
fun Avatar(url: String?, name: String) {
    Box(
        Modifier.size(36.dp).clip(CircleShape).background(rnInputBg),
        contentAlignment = Alignment.Center
    ) {
        if (url.isNullOrBlank()) {
            Text(name.take(1).uppercase(), color = rnText, fontWeight = FontWeight.Bold)
        } else {
            AsyncImage(model = url, contentDescription = name, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
        }
    }
}

@Composable
private fun CenteredColumn(content: @Composable () -> Unit) {
    Column(
        Modifier.fillMaxSize().padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center
    ) { content() }
}
