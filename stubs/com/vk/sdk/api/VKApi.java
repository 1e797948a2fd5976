// Stand-in for the VK SDK's API sections used here: users.get, groups.join, friends.get.
package com.vk.sdk.api;

public class VKApi {

    public static Section users() {
        return new Section("users");
    }

    public static Section groups() {
        return new Section("groups");
    }

    public static Section friends() {
        return new Section("friends");
    }

    public static class Section {
        private final String name;

        Section(String name) {
            this.name = name;
        }

        public VKRequest get(VKParameters parameters) {
            return new VKRequest(name + ".get", parameters);
        }

        public VKRequest join(VKParameters parameters) {
            return new VKRequest(name + ".join", parameters);
        }
    }
}
