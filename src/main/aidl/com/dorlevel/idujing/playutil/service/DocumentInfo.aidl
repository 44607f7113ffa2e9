package com.dorlevel.idujing.playutil.service;

parcelable DocumentInfo;
