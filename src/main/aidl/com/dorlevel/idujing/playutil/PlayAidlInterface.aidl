// The player service's binder interface: PlayService.ServiceStub implements it and PlayerUtil calls it.
package com.dorlevel.idujing.playutil;

import com.dorlevel.idujing.playutil.service.DocumentInfo;

interface PlayAidlInterface {
    void pre();
    void next();
    boolean isPlaying();
    void pause();
    int resume();
    DocumentInfo getCurrent();
    void seek(int msec);
    void delSong(int position);
    void play(int position);
    void reload();
    long duration();
    String getTime();
    void changeYinZhiType();
    long position();
    int secondPosition();
    void open(in List<DocumentInfo> list, int position);
    void open_close();
}
