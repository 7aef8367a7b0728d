/*
 * Groups the chat-room switches for a marketing setup: one Boolean says whether an existing room
 * is chosen, another says whether a room is created, and the nested CreateChatRoomConfigDto
 * carries the creation settings. Nothing here validates or links these fields; any check lives in
 * CreateChatRoomConfigDto.checkParams, which a caller must invoke on the nested object. Unlike the
 * two config classes it does not implement Serializable. Value equality compares all three fields,
 * delegating the nested one to its own equals.
 */
package com.syrizo.wework.marketing.dto;

public class ConfigChatRoomDto {
    
    /**
     * A Boolean, so it has three states: true, false, or null when the client sent nothing.
     */
    private Boolean isUseSelectChatRoom;
    
    /**
     * Also nullable; this class does not tie it to createChatRoomConfig being present.
     */
    private Boolean isUseCreateChatRoom;
    
    /**
     * May be null; its own checkParams is not called from here.
     */
    private CreateChatRoomConfigDto createChatRoomConfig;

    public Boolean getIsUseSelectChatRoom() {
        return this.isUseSelectChatRoom;
    }

    public Boolean getIsUseCreateChatRoom() {
        return this.isUseCreateChatRoom;
    }

    public CreateChatRoomConfigDto getCreateChatRoomConfig() {
        return this.createChatRoomConfig;
    }

    public void setIsUseSelectChatRoom(final Boolean isUseSelectChatRoom) {
        this.isUseSelectChatRoom = isUseSelectChatRoom;
    }

    public void setIsUseCreateChatRoom(final Boolean isUseCreateChatRoom) {
        this.isUseCreateChatRoom = isUseCreateChatRoom;
    }

    public void setCreateChatRoomConfig(final CreateChatRoomConfigDto createChatRoomConfig) {
        this.createChatRoomConfig = createChatRoomConfig;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof ConfigChatRoomDto)) return false;
        final ConfigChatRoomDto other = (ConfigChatRoomDto) o;
        // Rejects the match when the other object's canEqual says no, keeping equals symmetric for
        // subclasses.
        if (!other.canEqual((Object) this)) return false;
        final Object this$isUseSelectChatRoom = this.getIsUseSelectChatRoom();
        final Object other$isUseSelectChatRoom = other.getIsUseSelectChatRoom();
        if (this$isUseSelectChatRoom == null ? other$isUseSelectChatRoom != null : !this$isUseSelectChatRoom.equals(other$isUseSelectChatRoom))
            return false;
        final Object this$isUseCreateChatRoom = this.getIsUseCreateChatRoom();
        final Object other$isUseCreateChatRoom = other.getIsUseCreateChatRoom();
        if (this$isUseCreateChatRoom == null ? other$isUseCreateChatRoom != null : !this$isUseCreateChatRoom.equals(other$isUseCreateChatRoom))
            return false;
        final Object this$createChatRoomConfig = this.getCreateChatRoomConfig();
        final Object other$createChatRoomConfig = other.getCreateChatRoomConfig();
        // Equality here rests on CreateChatRoomConfigDto.equals, which compares all nine of its
        // fields.
        if (this$createChatRoomConfig == null ? other$createChatRoomConfig != null : !this$createChatRoomConfig.equals(other$createChatRoomConfig))
            return false;
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof ConfigChatRoomDto;
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $isUseSelectChatRoom = this.getIsUseSelectChatRoom();
        // Boolean.hashCode gives fixed values for true and false and null adds 43, so the three
        // states hash apart at this step.
        result = result * PRIME + ($isUseSelectChatRoom == null ? 43 : $isUseSelectChatRoom.hashCode());
        final Object $isUseCreateChatRoom = this.getIsUseCreateChatRoom();
        result = result * PRIME + ($isUseCreateChatRoom == null ? 43 : $isUseCreateChatRoom.hashCode());
        final Object $createChatRoomConfig = this.getCreateChatRoomConfig();
        result = result * PRIME + ($createChatRoomConfig == null ? 43 : $createChatRoomConfig.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "ConfigChatRoomDto(isUseSelectChatRoom=" + this.getIsUseSelectChatRoom() + ", isUseCreateChatRoom=" + this.getIsUseCreateChatRoom() + ", createChatRoomConfig=" + this.getCreateChatRoomConfig() + ")";
    }
}
