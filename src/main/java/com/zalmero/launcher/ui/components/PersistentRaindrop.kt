package com.zalmero.launcher.ui.components
