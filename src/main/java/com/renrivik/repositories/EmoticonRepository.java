/*
 * Bridges Emoticon model objects and the store's emoticon table, converting both ways through
 * EmoticonDataMapper. The version of the emoticon set is kept on the first record of the group
 * table. getVersion reads that field, and setVersion writes back a copy of that record with the
 * new version.
 */
package com.renrivik.repositories;

import com.renrivik.RenriVikApplication;
import com.renrivik.hipstor.Hipstor;
import com.renrivik.hipstor.model.EmoticonData;
import com.renrivik.hipstor.model.GroupData;
import com.renrivik.hipstor.repo.EmoticonDataRepository;
import com.renrivik.hipstor.repo.GroupDataRepository;
import com.renrivik.model.Emoticon;
import com.renrivik.model.EmoticonDataMapper;

import java.util.Collection;
import java.util.List;

import rx.Observable;
import rx.functions.Func1;

public class EmoticonRepository {

    EmoticonDataRepository dataRepo;
    private final GroupDataRepository groupRepo;
    private final RenriVikApplication application;

    public EmoticonRepository(RenriVikApplication application ,Hipstor hipstor) {
        this.application = application;
        this.dataRepo = hipstor.emoticons();
        this.groupRepo = hipstor.groups();
    }

    public Observable<EmoticonData> addItem(Emoticon emoticon) {
        return dataRepo.add(EmoticonDataMapper.toData(emoticon));
    }

    public Observable<Integer> addItems(Collection<Emoticon> emoticons) {
        // The whole collection is converted at once and stored in a single call, which emits an
        // Integer.
        return dataRepo.add(EmoticonDataMapper.MAP_TO_DATA_LIST.call(emoticons));
    }

    public Observable<List<Emoticon>> observe() {
        return dataRepo.observe()
                .map(EmoticonDataMapper.MAP_FROM_DATA_LIST);
    }

    public Observable<Emoticon> get(String shortcut) {
        // The shortcut is passed through as given, and each result is converted to the model type.
        return dataRepo.getByShortcut(shortcut)
                .map(EmoticonDataMapper.MAP_FROM_DATA);
    }

    public Observable<Boolean> contains(String shortcut) {
        return dataRepo.contains(shortcut);
    }

    public Observable<String> getVersion() {
        return groupRepo.getAllGroups()
                .map(new Func1<List<GroupData>, String>() {
                    @Override
                    public String call(List<GroupData> groups) {
                        // Only the first group is read; an empty list throws inside map, so the
                        // stream ends with an error.
                        return groups.get(0).getEmoticonVersion();
                    }
                });
    }

    public Observable<Void> setVersion(final String version) {
        return groupRepo
                .getAllGroups()
                .flatMap(new Func1<List<GroupData>, Observable<Void>>() {
                    @Override
                    public Observable<Void> call(List<GroupData> groupDatas) {
                        // The builder copies every other field of the first group and changes only
                        // the emoticon version, then add writes it back.
                        GroupData updatedData = GroupData.newBuilder(groupDatas.get(0)).emoticonVersion(version).build();
                        return groupRepo.add(updatedData);
                    }
                });
    }
}
