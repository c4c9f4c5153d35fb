package com.velroto.android

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Screen frame: a title bar over a scrolling column, drawn below the system bars. */
@Composable
fun AppSurface(title: String, subtitle: String, content: @Composable ColumnScope.() -> Unit) {
    Column(
        Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background)
            .padding(top = 32.dp).verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text(title, color = DDModernNavy, fontWeight = FontWeight.Black, fontSize = 26.sp)
        if (subtitle.isNotBlank()) Text(subtitle, color = DDModernSlate, fontWeight = FontWeight.Bold)
        content()
    }
}

@Composable
fun SectionCard(title: String, content: @Composable ColumnScope.() -> Unit) {
    Card(
        Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(containerColor = Color.White),
        shape = RoundedCornerShape(16.dp),
    ) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            if (title.isNotBlank()) Text(title, color = DDModernNavy, fontWeight = FontWeight.Black, fontSize = 18.sp)
            content()
        }
    }
}

@Composable
fun DDWorkflowTextField(value: String, onValueChange: (String) -> Unit, label: String) {
    OutlinedTextField(value = value, onValueChange = onValueChange, label = { Text(label) }, modifier = Modifier.fillMaxWidth())
}

/** Picks one code from label-to-code pairs; shows the label of the current code. */
@Composable
fun CodeDropdown(label: String, options: List<Pair<String, String>>, value: String, onSelected: (String) -> Unit) {
    val open = remember { mutableStateOf(false) }
    Box {
        OutlinedButton(onClick = { open.value = true }, modifier = Modifier.fillMaxWidth()) {
            Text("$label: ${options.firstOrNull { it.second == value }?.first ?: value}", color = DDModernNavy)
        }
        DropdownMenu(expanded = open.value, onDismissRequest = { open.value = false }) {
            options.forEach { (optionLabel, code) ->
                DropdownMenuItem(text = { Text(optionLabel) }, onClick = { open.value = false; onSelected(code) })
            }
        }
    }
}

@Composable
fun PrimaryActionButton(text: String, enabled: Boolean = true, onClick: () -> Unit) =
    FilledAction(text, DDModernBlue, enabled, onClick)

@Composable
fun SecondaryActionButton(text: String, enabled: Boolean = true, onClick: () -> Unit) {
    OutlinedButton(onClick = onClick, enabled = enabled, modifier = Modifier.fillMaxWidth()) {
        Text(text, color = if (enabled) DDModernNavy else DDMuted, fontWeight = FontWeight.Bold)
    }
}

@Composable
fun AssistantPrimaryActionButton(text: String, enabled: Boolean = true, onClick: () -> Unit) =
    FilledAction(text, DDGreen, enabled, onClick)

@Composable
fun AssistantSecondaryActionButton(text: String, enabled: Boolean = true, onClick: () -> Unit) =
    SecondaryActionButton(text, enabled, onClick)

@Composable
fun BlueActionButton(text: String, onClick: () -> Unit) = FilledAction(text, DDModernBlue, true, onClick)

@Composable
private fun FilledAction(text: String, color: Color, enabled: Boolean, onClick: () -> Unit) {
    Button(
        onClick = onClick,
        enabled = enabled,
        modifier = Modifier.fillMaxWidth(),
        colors = ButtonDefaults.buttonColors(containerColor = color, contentColor = Color.White),
    ) { Text(text, fontWeight = FontWeight.Bold) }
}

/** A small rounded status label. */
@Composable
fun PillText(text: String, color: Color) {
    Text(
        text,
        color = Color.White,
        fontWeight = FontWeight.Bold,
        modifier = Modifier.background(color, RoundedCornerShape(50)).padding(horizontal = 10.dp, vertical = 4.dp),
    )
}
